package org.dmfs.android.authenticator.credentials;

/**
 * The dsid and the mmeAuthToken of an authentication response.
 */
public class AuthTokenResponse
{
    /**
     * A field is null when the response lacked its key or a value after it.
     */
    public final String dsid;
    public final String mmeAuthToken;


    public AuthTokenResponse(String dsid, String mmeAuthToken)
    {
        super();
        this.dsid = dsid;
        this.mmeAuthToken = mmeAuthToken;
    }
}

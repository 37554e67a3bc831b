package org.dmfs.android.authenticator.auth;

import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.dmfs.android.authenticator.secrets.UserCredentialsAuthToken;

/**
 * Sets up HTTP basic authentication with user credentials.
 */
public class BasicAuthHandler implements HttpAuthHandler


{
    /**
     * One factory is shared by all instances and returned unchanged by getAuthSchemeFactory().
     */
    private static final AuthSchemeFactory basicSchemeFactory = new BasicSchemeFactory();

    private UserCredentialsAuthToken token;

    public BasicAuthHandler(UserCredentialsAuthToken token)
    {
        this.token = token;
    }

    @Override
    public AuthSchemeFactory getAuthSchemeFactory()
    {
        return basicSchemeFactory;
    }


    @Override
    public void accept(AbstractHttpClient httpClient)
    {
        // A new provider on every call replaces whatever provider the client had, so credentials
        // never leak between clients.
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // Any host and port match, but the domain is given as realm, so only challenges naming
        // that realm get these credentials; a null domain matches any realm.
        credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, token.getDomain()), new UsernamePasswordCredentials(token.getUsername(),
                token.getPassword()));

        httpClient.setCredentialsProvider(credentialsProvider);
    }



}

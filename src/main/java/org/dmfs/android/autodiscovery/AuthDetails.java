package org.dmfs.android.autodiscovery;

import org.dmfs.android.authenticator.secrets.AuthToken;
import org.dmfs.android.authenticator.secrets.StoredSecret;

/**
 * The resolved Authentication details.
 */
public class AuthDetails
{
	/**
	 * The account name.
	 */
	public final String accountName;

	/**
	 * The auth type.
	 */
	public final String authType;

	/**
	 * The credential secret.
	 */
	public final StoredSecret secret;

	/**
	 * The credentials auth token.
	 */
	public final AuthToken authToken;


	/**
	 * Plain holder with final fields. Any field may be null; manual setup passes a null authToken.
	 */
	public AuthDetails(String accountName, String authType, StoredSecret secret, AuthToken authToken)
	{
		this.accountName = accountName;
		this.authType = authType;
		this.secret = secret;
		this.authToken = authToken;
	}
}

package org.dmfs.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.dmfs.android.authenticator.provider.CodecLocator;
import org.dmfs.android.authenticator.secrets.UserCredentialsAuthToken;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;

/**
 * An {@link AbstractTokenAuthenticator} that provides {@link UserCredentialsAuthToken}s, also from older stored formats.
 */
public class LegacyUserCredentialsAuthenticator extends UserCredentialsAuthenticator
{

	public LegacyUserCredentialsAuthenticator(Context context, Account account, Uri authority) throws AuthenticatorException, IOException, TokenException
	{
		super(context, account, authority);
	}


	public LegacyUserCredentialsAuthenticator(UserCredentialsAuthToken token, Uri authority)
	{
		super(token, authority);
	}


	@Override
	protected UserCredentialsAuthToken fetchAuthToken(Context context, Account account) throws AuthenticatorException, IOException, TokenException
	{
		String authToken = readAuthTokenString(context, account);

		// Formats are tried newest first: current UserCredentialsAuthToken, then
		// UserCredentialsSecret, then the raw value as a codec-encoded password. Unlike
		// MultiTypeAuthenticator, nothing is invalidated.
		try
		{
			// try current format
			UserCredentialsAuthToken result = new UserCredentialsAuthToken(authToken);
			// unless this fails, the auth token works
			result.unlock(context);
			return result;
		}
		catch (IllegalArgumentException e)
		{
			// ok, current format didn't work

			try
			{
				// try old format (in this case we have to copy username, password and domain to new format)
				UserCredentialsSecret oldToken = new UserCredentialsSecret(authToken);
				// The old format carries username, password and domain, and all three are copied
				// to the new token.
				oldToken.unlock(context);
				// store in local token
				return new UserCredentialsAuthToken(context, oldToken.getUsername(), oldToken.getPassword(), oldToken.getDomain());
			}
			catch (IllegalArgumentException e2)
			{
				// ok, apparently it's not in old format either, so decode the raw value with the CodecLocator
				AccountManager accountManager = AccountManager.get(context);
				// the username is obtained from user data
				String password = CodecLocator.INSTANCE.decode(context, authToken, null);
				// getUserData returns null when "USER" was never set, so the token may carry a
				// null username.
				String username = accountManager.getUserData(account, "USER");
				return new UserCredentialsAuthToken(context, username, password, null);
			}
		}

	}
}

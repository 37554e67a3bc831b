package org.dmfs.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.dmfs.android.authenticator.provider.CodecLocator;
import org.dmfs.android.authenticator.auth.BasicAuthHandler;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.auth.MMeAuthHandler;
import org.dmfs.android.authenticator.secrets.AuthToken;
import org.dmfs.android.authenticator.secrets.MMeAuthToken;
import org.dmfs.android.authenticator.secrets.UserCredentialsAuthToken;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;

/**
 * An authenticator that uses either a {@link UserCredentialsAuthToken} or an {@link MMeAuthToken}.
 * <p>
 * It doesn't support refresh.
 * </p>
 * 
 * @see UserCredentialsAuthenticator
 */
public class MultiTypeAuthenticator extends AbstractTokenAuthenticator<AuthToken> implements AuthTokenSource
{

	public MultiTypeAuthenticator(Context context, Account account, Uri authority) throws AuthenticatorException, IOException, TokenException
	{
		super(context, account, authority);
	}


	public MultiTypeAuthenticator(AuthToken token, Uri authority)
	{
		super(token, authority);
	}


	@Override
	public HttpAuthHandler getAuthHandler(Context context)
	{
		// MMeAuthToken is checked first. Any other AuthToken type makes this throw
		// IllegalArgumentException.
		if (token instanceof MMeAuthToken)
		{
			return new MMeAuthHandler((MMeAuthToken) token);
		}
		else if (token instanceof UserCredentialsAuthToken)
		{
			return new BasicAuthHandler((UserCredentialsAuthToken) token);
		}
		throw new IllegalArgumentException("invalid authtoken type " + token.getType());
	}


	@Override
	public AuthToken fetchAuthToken(Context context, Account account) throws AuthenticatorException, IOException, TokenException
	{
		// read the raw auth token string from the Account Manager
		String authToken = readAuthTokenString(context, account);

		// Formats are tried in order: plain MMeAuthToken, codec-encoded MMeAuthToken,
		// UserCredentialsAuthToken, legacy UserCredentialsSecret, and finally the raw string run
		// through the codec as a password.
		try
		{
			// try parsing it as MMeToken
			MMeAuthToken result = new MMeAuthToken(authToken);
			// if it succeeds, unlock it
			result.unlock(context);
			// we're done
			return result;
		}
		catch (IllegalArgumentException e)
		{
			// apparently, the auth token isn't an MMeToken

			// let's first invalidate it in the Account Manager
			AccountManager accountManager = AccountManager.get(context);
			// This runs once, on the first parse failure, with the original string. Any non-MMe
			// token is therefore removed from the Account Manager, even if a later format parses.
			accountManager.invalidateAuthToken(account.type, authToken);

			// The codec is applied to the raw string, not to a decoded one.
			try
			{
				// maybe it's just an encrypted MMeToken
				MMeAuthToken result = new MMeAuthToken(CodecLocator.INSTANCE.decode(context, authToken, null));

				result.unlock(context);
				return result;
			}
			catch (IllegalArgumentException e2)
			{
				// apparently it's not an (encrypted) MMeToken either

				// let's try whether it's a UserCredentials token
				try
				{
					// Only the password of an older token is kept. The username is read from the
					// "USER" user data, and the domain becomes null.
					UserCredentialsAuthToken oldToken = new UserCredentialsAuthToken(authToken);
					oldToken.unlock(context);
					authToken = oldToken.getPassword();
				}
				catch (IllegalArgumentException e3)
				{
					try
					{
						// maybe it's still a legacy token
						UserCredentialsSecret oldToken = new UserCredentialsSecret(authToken);
						oldToken.unlock(context);
						authToken = oldToken.getPassword();
					}
					catch (IllegalArgumentException e4)
					{
						// if everything above fails, decode the raw value with the CodecLocator
						authToken = CodecLocator.INSTANCE.decode(context, authToken, null);
					}
				}

				// read the old username
				String username = accountManager.getUserData(account, "USER");

				// create a new UserCredentialsAuthToken
				UserCredentialsAuthToken result = new UserCredentialsAuthToken(context, username, authToken, null);

				// A user-credentials token is returned whenever both MMe attempts fail, because
				// the last fallback never rejects the input.
				return result;
			}
		}
	}


	@Override
	public boolean isExpiring(AuthToken token2)
	{
		// never expires
		return false;
	}


	/**
	 * Refresh is unsupported and isExpiring always returns false, so no refresh path is ever
	 * taken.
	 */
	@Override
	public boolean supportsRefresh()
	{
		return false;
	}


	/**
	 * Does nothing here. The stored token is invalidated only inside fetchAuthToken.
	 */
	@Override
	public void invalidateToken(Context context, Account account, AuthToken authToken)
	{
	}
}

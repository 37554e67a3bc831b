package org.dmfs.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.dmfs.android.authenticator.secrets.AuthToken;

/**
 * Base of the authenticators that hold the {@link AuthToken} of an account for a specific auth token type.
 * 
 * @param <T>
 *            The type of the {@link AuthToken}.
 */
public abstract class AbstractTokenAuthenticator<T extends AuthToken>
{
	/**
	 * The auth token type, like <code>password:</code> or <code>oauth2:google.com</code>.
	 */
	protected final Uri mAuthTokenType;

	protected T token;


	/**
	 * Fetches the auth token of the given account. A token that expires soon is invalidated and fetched again, if this authenticator supports refresh.
	 */
	public AbstractTokenAuthenticator(Context context, Account account, Uri authority) throws AuthenticatorException, IOException, TokenException
	{
		mAuthTokenType = authority;
		token = fetchAuthToken(context, account);
		if (supportsRefresh() && isExpiring(token))
		{
			invalidateToken(context, account, token);
			token = fetchAuthToken(context, account);
		}
	}


	public AbstractTokenAuthenticator(T token, Uri authority)
	{
		mAuthTokenType = authority;
		this.token = token;
	}


	/**
	 * Reads the auth token string of the given account from the Account Manager. This may block while the account authenticator creates the token.
	 * 
	 * @throws TokenException
	 *             if the account has no auth token of this type.
	 */
	protected String readAuthTokenString(Context context, Account account) throws AuthenticatorException, IOException, TokenException
	{
		try
		{
			String authToken = AccountManager.get(context).blockingGetAuthToken(account, mAuthTokenType.toString(), true);
			if (authToken == null)
			{
				throw new TokenException("no auth token of type " + mAuthTokenType + " for account " + account.name);
			}
			return authToken;
		}
		catch (OperationCanceledException e)
		{
			throw new TokenException("auth token request cancelled");
		}
	}


	/**
	 * Removes the token of this authenticator from the Account Manager, so the next one is created anew.
	 */
	public void invalidateToken(Context context, Account account)
	{
		invalidateToken(context, account, token);
	}


	protected abstract T fetchAuthToken(Context context, Account account) throws AuthenticatorException, IOException, TokenException;


	protected abstract boolean isExpiring(T token);


	public abstract boolean supportsRefresh();


	protected abstract void invalidateToken(Context context, Account account, T authToken);
}

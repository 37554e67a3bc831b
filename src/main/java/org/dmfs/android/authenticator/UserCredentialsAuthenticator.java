/*
 * Provides user-credential tokens for an account. The string stored in the AccountManager is
 * parsed into a UserCredentialsAuthToken and unlocked with the context, and the token is then
 * handed to a BasicAuthHandler for HTTP requests. These tokens never count as expiring and cannot
 * be refreshed, and invalidation does nothing.
 */
package org.dmfs.android.authenticator;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.dmfs.android.authenticator.auth.BasicAuthHandler;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.UserCredentialsAuthToken;

/**
 * An {@link AbstractTokenAuthenticator} that provides {@link UserCredentialsAuthToken}s.
 */
public class UserCredentialsAuthenticator extends AbstractTokenAuthenticator<UserCredentialsAuthToken> implements AuthTokenSource
{

	public UserCredentialsAuthenticator(Context context, Account account, Uri authority) throws AuthenticatorException, IOException, TokenException
	{
		super(context, account, authority);
	}


	public UserCredentialsAuthenticator(UserCredentialsAuthToken token, Uri authority)
	{
		super(token, authority);
	}


	@Override
	public HttpAuthHandler getAuthHandler(Context context)
	{
		// Wraps the current token field in a new handler on each call.
		return new BasicAuthHandler(token);
	}


	@Override
	protected UserCredentialsAuthToken fetchAuthToken(Context context, Account account) throws AuthenticatorException, IOException, TokenException
	{
		// This version has no fallback, so any failure while parsing or unlocking reaches the
		// caller, unlike the legacy subclass.
		String authToken = readAuthTokenString(context, account);

		// try auth token
		UserCredentialsAuthToken result = new UserCredentialsAuthToken(authToken);
		// unless this fails, the auth token works
		result.unlock(context);
		return result;
	}


	/**
	 * Credentials have no expiry time, so this always reports the token as not expiring.
	 */
	@Override
	protected boolean isExpiring(UserCredentialsAuthToken token2)
	{
		// never expires
		return false;
	}


	@Override
	public boolean supportsRefresh()
	{
		// Matches isExpiring always returning false, since no refresh is possible.
		return false;
	}


	/**
	 * Left empty, so nothing is removed from the AccountManager.
	 */
	@Override
	protected void invalidateToken(Context context, Account account, UserCredentialsAuthToken authToken)
	{
	}

}

package org.dmfs.android.authenticator;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.dmfs.android.authenticator.auth.AnonymousAuthHandler;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.AnonymousAuthToken;

/**
 * An {@link AbstractTokenAuthenticator} for accounts that access the server without credentials.
 */
public class AnonymousAuthenticator extends AbstractTokenAuthenticator<AnonymousAuthToken> implements AuthTokenSource
{

	public AnonymousAuthenticator(Context context, Account account, Uri authority) throws AuthenticatorException, IOException, TokenException
	{
		super(context, account, authority);
	}


	public AnonymousAuthenticator(AnonymousAuthToken token, Uri authority)
	{
		super(token, authority);
	}


	@Override
	public HttpAuthHandler getAuthHandler(Context context)
	{
		return new AnonymousAuthHandler();
	}


	/**
	 * There is nothing to store for anonymous access, so a new token is returned.
	 */
	@Override
	protected AnonymousAuthToken fetchAuthToken(Context context, Account account)
	{
		return new AnonymousAuthToken(context);
	}


	@Override
	protected boolean isExpiring(AnonymousAuthToken token)
	{
		return false;
	}


	@Override
	public boolean supportsRefresh()
	{
		return false;
	}


	/**
	 * Does nothing, because no token is stored.
	 */
	@Override
	protected void invalidateToken(Context context, Account account, AnonymousAuthToken authToken)
	{
	}
}

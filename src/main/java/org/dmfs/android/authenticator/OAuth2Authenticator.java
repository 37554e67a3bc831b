/*
 * Provides OAuth2 tokens for an account. The token string stored in the AccountManager is parsed
 * and unlocked with the given context, and the result is wrapped in an OAuth2AuthHandler for HTTP
 * requests. A stored string that cannot be parsed is invalidated and replaced by a token built
 * from fixed values. Tokens count as expiring shortly before their expiry time, refresh is
 * supported, and invalidation removes the token's string form from the AccountManager.
 */
package org.dmfs.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.auth.OAuth2AuthHandler;
import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.carddav.lib.StringResourceIds;

import h.a.r.ServiceDetailsProvider;

/**
 * An {@link AbstractTokenAuthenticator} that provides {@link OAuth2AuthToken}s. It also supports refresh.
 */
public class OAuth2Authenticator extends AbstractTokenAuthenticator<OAuth2AuthToken> implements AuthTokenSource
{

	/**
	 * Set only by the context-based constructor, so it stays null when the instance is built from
	 * an existing token.
	 */
	private ServiceDetailsProvider detailsProvider;


	public OAuth2Authenticator(Context context, Account account, Uri authority) throws AuthenticatorException, IOException, TokenException
	{
		super(context, account, authority);
		detailsProvider = createDetailsProvider(context);
	}


	public OAuth2Authenticator(OAuth2AuthToken token, Uri authority)
	{
		super(token, authority);
	}


	/**
	 * Creates a {@link OAuth2ServiceDetailsProvider} using the class named in the android string resource
	 * "org_dmfs_android_authenticator_oauth2_service_details_provider".
	 * 
	 * @param context
	 *            A {@link Context} to resolve the {@link OAuth2ServiceDetailsProvider} name.
	 * @return A {@link OAuth2ServiceDetailsProvider}.
	 */
	private static ServiceDetailsProvider createDetailsProvider(Context context)
	{
		try
		{
			// The class name comes from a string resource, and the class needs a public
			// no-argument constructor for newInstance to succeed.
			return (ServiceDetailsProvider) Class.forName(context.getString(StringResourceIds.org_dmfs_android_authenticator_oauth2_service_details_provider))
				.newInstance();
		}
		catch (InstantiationException e)
		{
			// Each reflective failure is rethrown as an IllegalArgumentException, so callers only
			// need to handle one unchecked type.
			throw new IllegalArgumentException("can't instanciate OAuth2ServiceDetailsProvider", e);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalArgumentException("can't instanciate OAuth2ServiceDetailsProvider", e);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException("can't instanciate OAuth2ServiceDetailsProvider", e);
		}
	}


	@Override
	public HttpAuthHandler getAuthHandler(Context context)
	{
		return new OAuth2AuthHandler(token);
	}


	@Override
	protected OAuth2AuthToken fetchAuthToken(Context context, Account account) throws AuthenticatorException, IOException, TokenException
	{
		String authToken = readAuthTokenString(context, account);

		try
		{
			OAuth2AuthToken auth = new OAuth2AuthToken(authToken);
			auth.unlock(context);

			return auth;
		}
		catch (IllegalArgumentException e)
		{
			// Drops the unparsable string from the AccountManager's cache so it is not returned
			// again by a later read.
			AccountManager.get(context).invalidateAuthToken(account.type, authToken);
			return new OAuth2AuthToken(context, "xxx", 0x01l, null, null);
		}
	}


	/**
	 * True once the expiry time falls before now plus 120, e.g. now 1000 and expiresAt 1100 gives
	 * 1100 < 1120, so it is expiring.
	 */
	@Override
	public boolean isExpiring(OAuth2AuthToken token)
	{
		// expires within the next 120 milliseconds?
		return (token.getExpiresAt() < System.currentTimeMillis() + 120);
	}


	@Override
	public boolean supportsRefresh()
	{
		return true;
	}


	@Override
	public void invalidateToken(Context context, Account account, OAuth2AuthToken authToken)
	{
		AccountManager accountManager = AccountManager.get(context);
		// The token's string form is passed as the value to remove from the AccountManager.
		accountManager.invalidateAuthToken(account.type, authToken.toString());
	}

}

package org.dmfs.android.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.carddav.lib.StringResourceIds;

/**
 * The authenticator of the app's own account type. New accounts are set up by the account chooser, auth tokens are the stored token or, if there is none,
 * the stored secret, which the {@link AbstractTokenAuthenticator}s turn into a token. An OAuth2 secret is refreshed into a token here.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator
{

	private final Context mContext;


	public AccountAuthenticator(Context context)
	{
		super(context);
		mContext = context;
	}


	/**
	 * Returns an intent of the account setup, carrying the response so the setup can report the result.
	 */
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
	{
		// DecoupleActivity forwards to the account chooser in a task of its own
		Intent intent = new Intent().setClassName(mContext, "org.dmfs.android.tools.DecoupleActivity");
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
		Bundle b = new Bundle();
		b.putParcelable(AccountManager.KEY_INTENT, intent);
		return b;
	}


	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
	{
		Bundle b = new Bundle();
		b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
		return b;
	}


	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
	{
		Bundle b = new Bundle();
		b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
		return b;
	}


	/**
	 * Answers with the stored token of the given type or, if there is none, with the stored secret. An OAuth2 secret is no token: it is refreshed
	 * into one, and if the refresh fails the answer carries no token. An account without either gives ERROR_CODE_BAD_ARGUMENTS.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	{
		AccountManager accountManager = AccountManager.get(mContext);
		String authToken = accountManager.peekAuthToken(account, authTokenType);
		if (authToken == null)
		{
			authToken = accountManager.getPassword(account);
		}

		Bundle b = new Bundle();
		if (authToken == null)
		{
			b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
			b.putString(AccountManager.KEY_ERROR_MESSAGE, "no secret stored for " + account.name);
			return b;
		}
		b.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		b.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		try
		{
			OAuth2Secret secret = new OAuth2Secret(authToken);
			secret.unlock(mContext);
			if (AuthTokenSourceFactory.forType(mContext, authTokenType) == null)
			{
				// no token source for this type: the secret can't be refreshed, no token
				return b;
			}
			AuthTokenSource refreshed = AuthTokenSourceFactory.forType(mContext, authTokenType).createTokenSource(mContext, secret);
			authToken = ((AbstractTokenAuthenticator<?>) refreshed).token.toString();
		}
		catch (IllegalArgumentException e)
		{
			// not an OAuth2 secret
		}
		catch (AuthenticatorException | IOException | TokenException e)
		{
			// the refresh failed: no token
			return b;
		}
		b.putString(AccountManager.KEY_AUTHTOKEN, authToken);
		return b;
	}


	@Override
	public String getAuthTokenLabel(String authTokenType)
	{
		return mContext.getString("anonymous".equals(Uri.parse(authTokenType).getScheme()) ? StringResourceIds.org_dmfs_android_authenticator_authtoken_label_anonymous
			: StringResourceIds.org_dmfs_android_authenticator_authtoken_label_password);
	}


	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
	{
		Bundle b = new Bundle();
		b.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return b;
	}


	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	{
		Bundle b = new Bundle();
		b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
		return b;
	}
}

package com.taltevel.smoothsetup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taltevel.android.core.PasswordQueryActivity;

import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.carddav.authenticator.OAuth2PasswordCheck;


/**
 * Opened by the sync's auth-failure notification: hands the notification's extras on to the screen that signs the account in again, the OAuth2
 * sign-in for an account with an OAuth2 secret and the password screen for any other, and finishes.
 */
public final class SmoothUpdateAuthDispatchActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Account account = getIntent().getParcelableExtra("account");
		String authTokenType = AccountManager.get(this).getUserData(account, "authtoken_type");
		Intent intent = new Intent(this, PasswordQueryActivity.class);
		try
		{
			if (AuthTokenSourceFactory.forType(this, authTokenType == null ? "password:" : authTokenType).readSecret(this, account) instanceof OAuth2Secret)
			{
				// the OAuth2 sign-in takes the auth token type as data
				intent = new Intent(this, OAuth2PasswordCheck.class).setData(Uri.parse(authTokenType));
			}
		}
		catch (IllegalArgumentException e)
		{
			// no stored secret
		}
		startActivity(intent.putExtras(getIntent()));
		finish();
	}
}

/*
 * Runs an OAuth2 authorization in a WebView to obtain new credentials for the account passed in
 * the intent. onCreate builds an OAuth2Flow from the intent's data URI, clears all cookies and
 * loads the flow's first URL. OAuthWebViewClient watches for URLs that start with the flow's
 * redirect URI and hands them to the flow. When the flow reports completion, VerifyTokenTask
 * fetches the access code off the main thread. It then stores the refresh token as the account
 * password and the access token as an auth token, cancels the optional notification and finishes.
 * Every failure shows a toast and finishes the activity.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.dmfs.android.authenticator.OAuth2;
import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.carddav.ProxySettings;
import org.dmfs.carddav.lib.StringResourceIds;

import lib.core.oauth.OAuth2Flow;
import lib.core.oauth.exceptions.OAuthCancelException;
import lib.core.oauth.exceptions.OAuthException;

public class OAuth2PasswordCheck extends AccountAuthenticatorActivity
{

	/**
	 * Created in onCreate from the data URI; if it stays null, the flow class could not be
	 * instantiated and the activity finishes at once.
	 */
	private OAuth2Flow oauth2;
	private WebView webView;
	/**
	 * Intent data naming the OAuth2 configuration. Its scheme-specific part goes into both stored
	 * secrets, and its full string is used as the auth token type.
	 */
	private Uri dataUri;
	private Account account;
	/**
	 * Notification to cancel on success, or -1 for none.
	 */
	private int notificationId;
	/**
	 * Redirect URI of the flow; URLs with this prefix are processed by the flow instead of just
	 * being displayed.
	 */
	private String redirectPrefix;

	/**
	 * Set to true by ProgressCancelListener when the wait dialog is cancelled.
	 */
	public boolean cancelled = false;


	/**
	 * Shared failure exit: shows a short toast, then finishes the activity.
	 */
	private void authorizationFailed()
	{
		Toast.makeText(this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT).show();
		finish();
	}


	/**
	 * Calls getAccessCode on a background thread and returns the same flow on success, or null on
	 * any failure.
	 */
	private class VerifyTokenTask extends AsyncTask<OAuth2Flow, Void, OAuth2Flow>
	{

		@Override
		protected OAuth2Flow doInBackground(OAuth2Flow... oauth2)
		{
			try
			{
				// Failures are logged and give null instead of the session.
				oauth2[0].getAccessCode();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (OAuthCancelException e)
			{
				e.printStackTrace();
				return null;
			}
			catch (OAuthException e)
			{
				e.printStackTrace();
				return null;
			}

			return oauth2[0];
		}


		@Override
		protected void onPostExecute(OAuth2Flow session)
		{
			// A null session means the background step failed, so the wait dialog is removed
			// before finishing.
			if (session == null)
			{
				removeDialog(928);
				authorizationFailed();
				return;
			}

			// -1 means no notification id was supplied or it could not be parsed.
			if (notificationId != -1)
			{
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(notificationId);
			}

			AccountManager accountManager = AccountManager.get(getBaseContext());

			try
			{
				// The refresh token becomes the account password.
				OAuth2Secret psec = new OAuth2Secret(OAuth2PasswordCheck.this, oauth2.getRefreshToken(), dataUri.getSchemeSpecificPart(), null);
				accountManager.setPassword(account, psec.toString());

				// Expiry is getExpiresIn() plus the current time in milliseconds, so 3600000 at
				// time T stores T + 3600000. The token is keyed by the full data URI string.
				OAuth2AuthToken aec = new OAuth2AuthToken(OAuth2PasswordCheck.this, oauth2.getAccessCode(), oauth2.getExpiresIn() + System.currentTimeMillis(), dataUri
					.getSchemeSpecificPart(), null);
				accountManager.setAuthToken(account, dataUri.toString(), aec.toString());
				// Finishes when both tokens were stored. After an exception the failure is
				// reported and the activity finishes.
				finish();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				authorizationFailed();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				authorizationFailed();
			}
			catch (OAuthCancelException e)
			{
				e.printStackTrace();
				authorizationFailed();
			}
			catch (OAuthException e)
			{
				e.printStackTrace();
				authorizationFailed();
			}

			// This also runs after finish() and after each caught failure, so the wait dialog is
			// removed on every path past the null check.
			removeDialog(928);
		}
	}

	/**
	 * The redirect is caught in one of two callbacks depending on the SDK level:
	 * shouldOverrideUrlLoading on Honeycomb and later, onPageStarted before it. Each callback
	 * skips its work on the other levels, so a redirect is handled once.
	 */
	private class OAuthWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// do not use this pre-Honeycomb
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// processUrl returns the next URL to load, or null once the flow is done and the
				// token can be verified.
				if (url.startsWith(redirectPrefix))
				{
					try
					{
						url = oauth2.processUrl(url);
					}
					catch (OAuthException e)
					{
						Toast toast;
						if (e.getError() != null)
						{
							// Underscores in the error code become spaces, so access_denied is
							// shown as access denied.
							toast = Toast.makeText(OAuth2PasswordCheck.this,
								getString(StringResourceIds.authorization_failed_with_error, e.getError().replace("_", " ")), Toast.LENGTH_SHORT);
						}
						else
						{
							toast = Toast.makeText(OAuth2PasswordCheck.this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT);
						}
						toast.show();
						finish();
						return true;
					}
					catch (OAuthCancelException e)
					{
						Toast.makeText(OAuth2PasswordCheck.this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT).show();
						finish();
						return true;
					}

					if (url == null)
					{
						showDialog(928);
						(new VerifyTokenTask()).execute(oauth2);
						return true;
					}
				}
				// Non-redirect URLs and follow-up URLs from the flow are loaded in the same
				// WebView; returning true keeps the system from handling them.
				view.loadUrl(url);
				return true;
			}
			// Below Honeycomb, the WebView loads the URL itself and onPageStarted does the
			// checking.
			return false;
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// use this only pre-Honeycomb
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				if (url.startsWith(redirectPrefix))
				{
					// Loading is stopped so the redirect target page is not displayed.
					view.stopLoading();

					String auth = null;
					try
					{
						auth = oauth2.processUrl(url);
					}
					catch (OAuthException e)
					{
						Toast toast;
						if (e.getError() != null)
						{
							toast = Toast.makeText(OAuth2PasswordCheck.this,
								getString(StringResourceIds.authorization_failed_with_error, e.getError().replace("_", " ")), Toast.LENGTH_SHORT);
						}
						else
						{
							toast = Toast.makeText(OAuth2PasswordCheck.this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT);
						}
						toast.show();
						finish();
						return;
					}
					catch (OAuthCancelException e)
					{
						Toast.makeText(OAuth2PasswordCheck.this, StringResourceIds.authorization_failed, Toast.LENGTH_SHORT).show();
						finish();
						return;
					}

					// Null means the flow is done; in this branch the task is started before the
					// wait dialog is shown.
					if (auth == null)
					{
						(new VerifyTokenTask()).execute(oauth2);
						showDialog(928);
						return;
					}
				}
			}
			super.onPageStarted(view, url, favicon);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		dataUri = intent.getData();
		account = (Account) intent.getParcelableExtra("account");

		try
		{
			// Reflection failures are only logged. They leave oauth2 null, which the check below
			// turns into a failure.
			oauth2 = (new OAuth2(this, dataUri)).createFlow();
		}
		catch (InstantiationException e1)
		{
			e1.printStackTrace();
		}
		catch (IllegalAccessException e1)
		{
			e1.printStackTrace();
		}
		catch (ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}

		if (oauth2 == null)
		{
			authorizationFailed();
			return;
		}

		oauth2.setProxy(ProxySettings.resolveProxy(this, account));

		// The redirect URI is read and init() is called before processUrl(null), which yields the
		// first authorization URL.
		redirectPrefix = oauth2.getRedirectUri();
		oauth2.init();
		String authUrl = null;
		try
		{
			authUrl = oauth2.processUrl(null);
		}
		catch (OAuthException e1)
		{
			e1.printStackTrace();
			authorizationFailed();
			return;
		}
		catch (OAuthCancelException e1)
		{
			e1.printStackTrace();
			authorizationFailed();
			return;
		}

		// flush cookies
		CookieSyncManager.createInstance(this);
		// Removing all cookies keeps any earlier login session in the WebView from being reused.
		CookieManager.getInstance().removeAllCookie();

		webView = new WebView(OAuth2PasswordCheck.this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(authUrl);
		webView.setWebViewClient(new OAuthWebViewClient());

		// The notification id may arrive as a string or as an int extra. An unparsable string
		// gives -1, and a missing int extra also defaults to -1.
		if (intent.getStringExtra("org.dmfs.PasswordQuery.notificationId") != null)
		{
			try
			{
				notificationId = Integer.parseInt(intent.getStringExtra("org.dmfs.PasswordQuery.notificationId"));
			}
			catch (Exception e)
			{
				notificationId = -1;
			}
		}
		else
		{
			notificationId = intent.getIntExtra("org.dmfs.PasswordQuery.notificationId", -1);
		}


	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog dialog;
		switch (id)
		{
			// Only id 928 is known: an indeterminate, cancelable wait dialog whose cancel sets the
			// cancelled flag. Other ids return null.
			case 928:
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(StringResourceIds.dlg_wait_for_verification));
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new ProgressCancelListener(this));
				return dialog;
		}
		return null;
	}
}

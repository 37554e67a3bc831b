/*
 * Checks a password for an account against iCloud and stores it once accepted, filling in the
 * authenticate, storePassword, cancelAuthentication and handleError hooks of PasswordQuery.
 * authenticate first tries a direct login with the username kept in the account's USER user data.
 * If that login is rejected, it retries through an auth token and a CardDAV client before
 * deciding. The integer result is 0 on success, 1 for authenticator, token or DAV wrapper
 * failures, 2 for I/O and unexpected errors, 3 for certificate errors and 116 for an HTTP status
 * error. handleError turns 116 into an explanatory dialog.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.ClientProtocolException;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.TokenException;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.credentials.HttpStatusException;
import org.dmfs.android.authenticator.credentials.ICloudAuthenticator;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.carddav.ProxySettings;
import org.dmfs.carddav.lib.StringResourceIds;

import caldav.CardDavSync;
import caldav.TrustStore;
import caldav.error.DavException;
import caldav.error.DavWrapperException;

/**
 * A special {@link PasswordQuery} activity for MMe authentication.
 * 
 */
public class MMePasswordQueryActivity extends PasswordQuery
{

	/**
	 * ClientProtocolException is caught before IOException because it is a subclass of it; both
	 * map to 2.
	 */
	@Override
	protected int authenticate(Account account, String password)
	{
		AccountManager accountManager = getAccountManager();
		String username = accountManager.getUserData(account, "USER");

		try
		{
			// A custom trust store is built only on SDK level 8; on every other level null is
			// passed as the key store.
			ICloudAuthenticator.authenticate(username, password,
				(Build.VERSION.SDK_INT == 8 ? /* Android 2.2.x */new TrustStore(this).keyStore : null), null);
			// if we get here the password was correct
			return 0;
		}
		catch (ClientProtocolException e)
		{
			// IOException
			return 2;
		}
		catch (IOException e)
		{
			return 2;
		}
		catch (AuthenticationException e)
		{
			// try to obtain an auth token and see if the password matches
			try
			{
				// Fallback after an AuthenticationException: the same username and password are
				// wrapped in a secret, turned into a token source of type mmeauthtoken:, and its
				// HTTP auth handler is taken.
				AuthTokenSource authTokenSource = (AuthTokenSource) AuthTokenSourceFactory.forType(this, "mmeauthtoken:").createTokenSource(this,
					new UserCredentialsSecret(this, username, password, null));
				HttpAuthHandler authHandler = authTokenSource.getAuthHandler(this);

				// The fallback counts as success only if a CardDAV client for the well-known
				// iCloud address can be set up with the account's proxy, the handler's auth scheme
				// and the TLS mode, and throttle() then returns without throwing.
				CardDavSync sync = new CardDavSync("https://contacts.icloud.com/.well-known/carddav");
				sync.setProxy(ProxySettings.resolveProxy(this, account));
				sync.configure(authHandler);
				sync.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), true);
				// parseBoolean yields false for a missing paranoid_tls value, so strict SSL stays
				// off unless the value is stored as true.
				sync.setStrictSsl(Boolean.parseBoolean(accountManager.getUserData(account, "paranoid_tls")));
				sync.throttle();
				// if we get here the token matched
				return 0;
			}
			catch (AuthenticatorException e1)
			{
				// Authenticator, token and DAV wrapper failures report 1, while plain DAV errors
				// count as I/O and report 2.
				return 1;
			}
			catch (ClientProtocolException e1)
			{
				// IOException
				return 2;
			}
			catch (IOException e1)
			{
				return 2;
			}
			catch (TokenException e1)
			{
				return 1;
			}
			catch (DavWrapperException e1)
			{
				return 1;
			}
			catch (DavException e1)
			{
				// IO error
				return 2;
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			// unexpected error
			return 2;
		}
		catch (KeyStoreException e)
		{
			// unexpected error
			return 2;
		}
		catch (HttpStatusException e)
		{
			// 116 is the only code that handleError reacts to.
			return 116;
		}
		catch (CertificateException e)
		{
			return 3;
		}
	}


	@Override
	protected void cancelAuthentication()
	{
		// there's nothing to cancel
	}


	/**
	 * The password is stored together with the USER name inside a UserCredentialsSecret, saved in
	 * its string form as the account password.
	 */
	@Override
	protected void storePassword(Account account, String password)
	{
		AccountManager accountManager = getAccountManager();
		String username = accountManager.getUserData(account, "USER");
		UserCredentialsSecret userCredentialsSecret = new UserCredentialsSecret(this, username, password, null);
		accountManager.setPassword(account, userCredentialsSecret.toString());
	}


	@Override
	protected void handleError(int errorCode)
	{
		// Other error codes get no dialog here.
		if (errorCode == 116)
		{
			// A TextView with LinkMovementMethod is used instead of a plain message so links in
			// the HTML string can be clicked.
			TextView messageView = new TextView(this);
			messageView.setText(Html.fromHtml(getString(StringResourceIds.dlg_login_error_icloud)));
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			// The padding is eight density-independent pixels, and the cast truncates: density 1.5
			// gives 12 px and density 2 gives 16 px.
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			messageView.setPadding(padding, padding, padding, padding);
			// display an additional information dialog
			(new AlertDialog.Builder(this)).setTitle(getString(StringResourceIds.dlg_error)).setIcon(android.R.drawable.ic_dialog_alert).setView(messageView)
				.setPositiveButton(android.R.string.ok, new IcloudErrorOkListener(this)).create().show();
		}
	}
}

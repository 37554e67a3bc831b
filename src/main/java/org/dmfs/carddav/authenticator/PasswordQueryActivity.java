/*
 * Implements the password prompt for CardDAV accounts. authenticate rebuilds the account's stored
 * secret with the typed password, configures a CardDavSync session from the account's user data
 * and runs one request, mapping each failure to a result code. Code 5 records the certificate that
 * failed path validation, so handleError can show its subject, issuer and fingerprint and offer a
 * retry. Code 116 shows a special help message for one host. storePassword persists the new
 * secret, its token type and any trusted certificate. The certificate field links these steps:
 * once set, later attempts trust it and storePassword saves it.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.security.auth.x500.X500Principal;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.TokenException;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.ClientCertSecret;
import org.dmfs.android.authenticator.secrets.ProtectedSecret;
import org.dmfs.android.authenticator.secrets.StoredSecret;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.carddav.ProxySettings;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.utils.StringUtils;

import caldav.CardDavSync;
import caldav.TrustStore;
import caldav.error.DavException;
import caldav.error.DavWrapperException;

public class PasswordQueryActivity extends PasswordQuery
{

	/**
	 * Leaf certificate of a chain that failed path validation, shown by handleError for code 5.
	 */
	X509Certificate untrustedCertificate;
	String url;
	/**
	 * Created on the worker thread by authenticate and reset by cancelAuthentication, which may
	 * run on another thread.
	 */
	private CardDavSync davSession = null;
	X509Certificate certificate = null;
	boolean noHostnameVerification = false;


	/**
	 * Hex of the SHA1 digest over the DER encoding, using ":" as the separator argument. Any
	 * failure yields an empty string.
	 */
	private String getFingerprint(X509Certificate cert)
	{
		String sha1 = "";
		try
		{
			sha1 = StringUtils.toHex(":", StringUtils.digest("SHA1", cert.getEncoded()));
		}
		catch (Exception exception)
		{
		}
		return sha1;
	}


	/**
	 * Splits the RFC 2253 name, which has no spaces after commas, and joins every CN value.
	 * "CN=a,O=x" gives "a", and "CN=a,CN=b" gives "ab".
	 */
	private String getCommonName(X500Principal principal)
	{
		String cn = "";
		String[] parts;
		int i = (parts = principal.getName().split(",")).length;
		for (int j = 0; j < i; j++)
		{
			String part = parts[j];
			if ((part.startsWith("CN=")) || (part.startsWith("cn=")) || (part.startsWith("Cn=")))
			{
				cn = cn + part.substring(3);
			}
		}
		return cn;
	}


	private String getCertificateDetails(X509Certificate cert)
	{
		String ret = "";
		// A null certificate yields an empty string.
		if (cert != null)
		{
			ret = ret + getString(StringResourceIds.ssl_subject) + getCommonName(cert.getSubjectX500Principal()) + "\n\n";

			ret = ret + getString(StringResourceIds.ssl_issuer) + getCommonName(cert.getIssuerX500Principal()) + "\n\n";

			ret = ret + getString(StringResourceIds.ssl_sha1_fingerprint) + getFingerprint(cert);
		}
		return ret;
	}


	protected int authenticate(Account account, String password)
	{
		AccountManager accountManager = getAccountManager();
		this.url = accountManager.getUserData(account, "URL");
		// Optional stored certificate, decoded below when no certificate is held yet.
		String caldefinitionFalses = accountManager.getUserData(account, "CERT");
		String authTokenType = accountManager.getUserData(account, "authtoken_type");
		this.noHostnameVerification = Boolean.parseBoolean(accountManager.getUserData(account, "no_hostname_verification"));

		boolean preemptiveAuth = Boolean.parseBoolean(accountManager.getUserData(account, "PREEMPTIVEAUTH"));
		String loginName = accountManager.getUserData(account, "USER");
		this.davSession = new CardDavSync(this.url);
		this.davSession.setProxy(ProxySettings.resolveProxy(this, account));
		try
		{
			// Accounts without a stored token type are treated as password accounts.
			if (authTokenType == null) {
				authTokenType = "password:";
			}
			AuthTokenSourceFactory secretStore = AuthTokenSourceFactory.forType(this, authTokenType);
			StoredSecret newSecret;
			try
			{
				StoredSecret oldSecret = secretStore.readSecret(this, account);
				// The new secret keeps the stored kind: a client-certificate secret keeps its key
				// store password, and secret kinds not handled here return 3.
				if ((oldSecret instanceof ClientCertSecret))
				{
					newSecret = new ClientCertSecret(this, loginName, password, ((ClientCertSecret) oldSecret).getKeyStorePassword(), null);
				}
				else if ((oldSecret instanceof UserCredentialsSecret))
				{
					newSecret = new UserCredentialsSecret(this, loginName, password, null);
				}
				else
				{
					return 3;
				}
			}
			catch (IllegalArgumentException e)
			{
				// secret can't be loaded, fall back to a password secret
				secretStore = AuthTokenSourceFactory.forType(this, "password:");
				newSecret = new UserCredentialsSecret(this, loginName, password, null);
			}
			AuthTokenSource tokenSource = (AuthTokenSource) secretStore.createTokenSource(this, newSecret);
			HttpAuthHandler authHandler = tokenSource.getAuthHandler(this);
			if (this.noHostnameVerification)
			{
				this.davSession.setHostnameVerifier(new AllowAllHostnameVerifier());
			}
			this.davSession.setTrustStore(new TrustStore(this).keyStore);
			boolean strictSsl = Boolean.parseBoolean(accountManager.getUserData(account, "paranoid_tls"));
			this.davSession.setStrictSsl(strictSsl);
			this.davSession.configure(authHandler);
			this.davSession.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), preemptiveAuth);
			// A certificate already held, for example from an earlier attempt, takes precedence
			// over the stored one. A decoded one is kept in the field so storePassword saves it
			// again.
			if (this.certificate != null)
			{
				this.davSession.addTrustedCertificate(this.certificate);
			}
			else if (caldefinitionFalses != null)
			{
				this.certificate = StringUtils.decodeCertificate(caldefinitionFalses);
				this.davSession.addTrustedCertificate(this.certificate);
			}
			// Any exception from this request or from the setup above is mapped below; reaching
			// the return means success.
			this.davSession.throttle();
			return 0;
		}
		catch (ClientProtocolException e)
		{
			return 2;
		}
		catch (SSLException e)
		{
			// Only a validation failure wrapped as SSLException, then CertificateException, then
			// CertPathValidatorException, with a non-null first certificate, gives 5. Every other
			// SSL failure falls through to the final return of 2.
			Throwable ssl = e.getCause();
			if ((ssl instanceof CertificateException))
			{
				ssl = ssl.getCause();
				if ((ssl instanceof CertPathValidatorException))
				{
					CertPath chain = ((CertPathValidatorException) ssl).getCertPath();
					if (chain != null)
					{
						this.untrustedCertificate = ((X509Certificate) chain.getCertificates().get(0));
						if (this.untrustedCertificate != null)
						{
							return 5;
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			// Must follow the ClientProtocolException and SSLException catches, which are its
			// subclasses.
			return 2;
		}
		catch (DavWrapperException e)
		{
			// Authentication failures give 116 instead of 1 when the URL contains that host, so
			// handleError can show its help text.
			return this.url.contains("contacts.icloud.com") ? 116 : 1;
		}
		catch (DavException e)
		{
			return 3;
		}
		catch (AuthenticatorException e)
		{
			return 3;
		}
		catch (TokenException e)
		{
			return this.url.contains("contacts.icloud.com") ? 116 : 1;
		}
		catch (NoSuchAlgorithmException e)
		{
			return 3;
		}
		catch (CertificateException e)
		{
			return 3;
		}
		catch (KeyStoreException e)
		{
			return 3;
		}

		return 2;
	}


	protected void cancelAuthentication()
	{
		// Nothing to reset before authenticate has created a session.
		if (this.davSession != null)
		{
			this.davSession.reset();
		}
	}


	protected void handleError(int result)
	{
		AlertDialog.Builder dialog;
		switch (result)
		{
			case 116:
				final TextView content = new TextView(this);
				content.setText(Html.fromHtml(getString(StringResourceIds.dlg_login_error_icloud)));
				content.setMovementMethod(LinkMovementMethod.getInstance());
				// Padding of 8 density-independent pixels converted to pixels; a density of 2.0
				// gives 16.
				final int padding = (int) (getResources().getDisplayMetrics().density * 8);
				content.setPadding(padding, padding, padding, padding);
				dialog = new AlertDialog.Builder(this)
						.setTitle(getString(StringResourceIds.dlg_error))
						.setIcon(17301543)
						.setView(content)
						.setPositiveButton(17039370, new PasswordQueryActivityNoopListener(this));
				dialog.create().show();
				break;
			case 5:
				// Without a recorded certificate there is nothing to show, so the activity stays
				// open with no dialog.
				if (this.untrustedCertificate == null)
				{
					return;
				}
				String certDetails = getCertificateDetails(this.untrustedCertificate);
				dialog = new AlertDialog.Builder(this)
						.setIcon(17301543)
						.setTitle(getString(StringResourceIds.dlg_error))
						.setMessage(getString(StringResourceIds.dlg_ssl_error) + certDetails)
						.setPositiveButton(17039379, new PasswordQueryActivityRetryListener(this))
						.setNegativeButton(17039369, new PasswordQueryActivityDismissListener(this));

				dialog.create().show();
				break;
		}
	}


	protected void storePassword(Account account, String password)
	{
		AccountManager accountManager = getAccountManager();
		String user = accountManager.getUserData(account, "USER");
		String authtokenType = accountManager.getUserData(account, "authtoken_type");
		// Token type rules match authenticate: a null type reads as password, and any read failure
		// below falls back to a password secret.
		AuthTokenSourceFactory secretStore = AuthTokenSourceFactory.forType(this, authtokenType != null ? authtokenType : "password:");
		ProtectedSecret newSecret;
		try
		{
			StoredSecret oldSecret = secretStore.readSecret(this, account);
			if ((oldSecret instanceof ClientCertSecret))
			{
				newSecret = new ClientCertSecret(this, user, password, ((ClientCertSecret) oldSecret).getKeyStorePassword(), null);
				authtokenType = "clientcert:";
			}
			else
			{
				newSecret = new UserCredentialsSecret(this, user, password, null);
				authtokenType = "password:";
			}
		}
		catch (Exception ignored)
		{
			newSecret = new UserCredentialsSecret(this, user, password, null);
			authtokenType = "password:";
		}
		accountManager.setPassword(account, newSecret.toString());
		accountManager.setUserData(account, "authtoken_type", authtokenType);
		// The trust store is saved, and its exceptions are only printed. CERT and
		// no_hostname_verification are written regardless, so the account keeps the certificate
		// even if saving fails.
		if (this.certificate != null)
		{
			String certData = StringUtils.encodeCertificate(this.certificate);
			try
			{
				TrustStore trustStore = new TrustStore(this);
				trustStore.addCertificate(this.certificate);
				trustStore.save();
			}
			catch (KeyStoreException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (CertificateException e)
			{
				e.printStackTrace();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			accountManager.setUserData(account, "CERT", certData);
			accountManager.setUserData(account, "no_hostname_verification", Boolean.toString(this.noHostnameVerification));
		}
	}
}

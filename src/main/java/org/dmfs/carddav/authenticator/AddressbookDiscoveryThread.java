/*
 * Runs address book discovery off the UI thread for password-based setup. It opens a setup log and
 * builds a CardDavSync client from the activity's URL, proxy, auth type and secret, trust store
 * and TLS options. It then checks setup support, lists address books and, when a verify tag is
 * configured, checks the current principal. Results are written into activity fields
 * (addressBooks, untrustedCertificate, hostMismatch), and each outcome inside the main try posts a
 * Runnable to the activity's handler, which picks the next dialog or screen. The finally block
 * closes the log on every path through that try, early returns included.
 */
package org.dmfs.carddav.authenticator;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.carddav.lib.StringResourceIds;

import h.a.a.verify.UriVerifier;
import h.a.a.verify.VerifierLoader;
import caldav.CardDavSync;
import caldav.CertificateCarrierException;
import caldav.TrustStore;
import caldav.ContextTokenResolver;
import caldav.error.DavWrapperException;
import app.sync.log.Log2;

/**
 * A thread to fetch the address books at a given URL.
 */
class AddressbookDiscoveryThread extends Thread
{
	final AuthenticatorActivity activity;
	final String url;


	AddressbookDiscoveryThread(AuthenticatorActivity activity, String url)
	{
		this.activity = activity;
		this.url = url;
	}


	@Override
	public void run()
	{
		try
		{
			// A log file that cannot be opened is only reported; discovery goes on without it.
			Log2.open(activity, "1-setup", false);
			Log2.setLogLevel(1);
			Log2.setLogLevel(2);
			Log2.setFileLogLevel(2);
			Log2.info("org.dmfs.carddav.authenticator.AuthenticatorActivity", "addressbook discovery log:");
		}
		catch (IOException e)
		{
			Log2.error("org.dmfs.carddav.authenticator.AuthenticatorActivity", "couldn't open log file", e);
		}

		CardDavSync dav = new CardDavSync(url);

		/* set proxy */
		dav.setProxy(AuthenticatorActivity.getProxy(activity, activity.accountOptions));

		// Property login and the later principal check are both enabled only when the tag and its
		// namespace are non-empty; one of them alone leaves both off.
		String verifyCredentials = activity.getString(StringResourceIds.verify_tag);
		String verifyCredentialsNs = activity.getString(StringResourceIds.verify_tag_ns);
		UriVerifier verifier = VerifierLoader.loadVerifier(activity);
		if (!TextUtils.isEmpty(verifyCredentials) && !TextUtils.isEmpty(verifyCredentialsNs))
		{
			/* set up optional login by property */
			dav.setLoginCredentials(verifyCredentials, verifyCredentialsNs);
		}

		/* set custom user agent */
		String ua = activity.getString(StringResourceIds.default_user_agent);
		if (!TextUtils.isEmpty(ua))
		{
			dav.setUserAgent(ua, new ContextTokenResolver(activity));
		}

		try
		{
			// The token source is chosen by the activity's auth type URI and built from its stored
			// secret. Its handler supplies both the client configuration and the auth scheme
			// factory below.
			AuthTokenSource authTokenSource = (AuthTokenSource) AuthTokenSourceFactory.forType(activity, activity.authTypeUri).createTokenSource(activity, activity.secret);

			HttpAuthHandler authHandler = authTokenSource.getAuthHandler(activity);

			/* configurable hostname verifier */
			if (activity.noHostnameVerification)
			{
				// The flag is set by AuthenticatorCertificateListener when an accepted certificate
				// failed the host check, so any host name is then accepted.
				dav.setHostnameVerifier(new AllowAllHostnameVerifier());
			}

			/* use our own trust store */
			dav.setTrustStore(new TrustStore(activity).keyStore);

			dav.configure(authHandler);
			// Boolean.parseBoolean yields false for a missing option or any value other than
			// "true" ignoring case, so preemptive auth is off by default.
			dav.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), Boolean.parseBoolean(activity.accountOptions.getString("preemptive_auth")));

			// add optional certificate for API < 14
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && activity.trustedCertificate != null)
			{
				// Below API 14 the certificate accepted in this session is added straight to the
				// client, in addition to the trust store.
				dav.addTrustedCertificate(activity.trustedCertificate);
			}

			// set strict TLS
			dav.setStrictSsl(Boolean.parseBoolean(activity.accountOptions.getString("paranoid_tls")));

			if (!activity.isSetupSupported(dav))
			{
				activity.handler.post(new DiscoveryFailedRunnable(this));
				// it's ok to return here, finally blocks will be executed
				return;
			}

			activity.addressBooks = activity.toBundle(dav.discoverAddressBooks(URI.create(url).getRawPath()));

			if (activity.addressBooks != null)
			{
				for (String name : activity.addressBooks.keySet())
				{
					Log2.debug("org.dmfs.carddav.authenticator.AuthenticatorActivity", "found ab at " + name + " name: " + activity.addressBooks.get(name));
				}
			}
			else
			{
				Log2.debug("org.dmfs.carddav.authenticator.AuthenticatorActivity", "no addressbooks found!");
			}

			/* test for addressbook verification tag */
			if (!TextUtils.isEmpty(verifyCredentials) && !TextUtils.isEmpty(verifyCredentialsNs))
			{
				// The principal check runs after discovery, so addressBooks is already set when
				// VerifyFailedRunnable is posted instead of a result.
				String principal = dav.getCurrentUserPrincipal();
				if (!verifier.verify(activity, URI.create(url), principal))
				{
					activity.handler.post(new VerifyFailedRunnable(this));
					return;
				}
			}
			// Both a null and an empty Bundle end in NoAddressbooksRunnable.
			if (activity.addressBooks != null && activity.addressBooks.size() > 0)
			{
				activity.handler.post(new AddressbooksFoundRunnable(this));
			}
			else
			{
				activity.handler.post(new NoAddressbooksRunnable(this));
			}

		}
		catch (ClientProtocolException ce)
		{
			Log2.info("org.dmfs.carddav.authenticator.AuthenticatorActivity", ce.toString());
			activity.handler.post(new ClientProtocolErrorRunnable(this));
		}
		catch (DavWrapperException e)
		{
			// DavWrapperException is reported through the activity's unauthorized handling.
			activity.handler.post(new ConnectionErrorRunnable(this));
		}
		catch (CertificateCarrierException ce)
		{
			activity.untrustedCertificate = ce.getCertificate();
			// hostMismatch makes AuthenticatorCertificateListener turn off hostname verification
			// once this certificate is accepted, even if the host check then passes.
			activity.hostMismatch = true;
			activity.handler.post(new CertificateRequiredRunnable(this));
		}
		catch (SSLException se)
		{
			Log2.error("org.dmfs.carddav.authenticator.AuthenticatorActivity", "ssl error", se);
			// A certificate is offered only for the chain SSLException, then CertificateException,
			// then CertPathValidatorException; any other cause shows a network error.
			Throwable t1 = se.getCause();
			if (t1 instanceof CertificateException)
			{
				Throwable t2 = t1.getCause();
				if (t2 instanceof CertPathValidatorException)
				{
					/*
					 * the certificate path could not be validated, so offer the server's
					 * certificate to the user
					 */
					CertPath certPath = ((CertPathValidatorException) t2).getCertPath();
					if (certPath != null)
					{
						// An X.509 CertPath is ordered from the target outward, so index 0 is the
						// server's own certificate. hostMismatch is left unchanged on this path.
						activity.untrustedCertificate = (X509Certificate) certPath.getCertificates().get(0);
						activity.handler.post(new CertificateFoundRunnable(this));
					}
					else
					{
						activity.handler.post(new CertificateUnavailableRunnable(this));
					}
				}
				else
				{
					activity.handler.post(new SslErrorRunnable(this));
				}
			}
			else
			{
				activity.handler.post(new SslErrorRunnable(this));
			}
		}
		catch (Exception e)
		{

			Log2.info("org.dmfs.carddav.authenticator.AuthenticatorActivity", e.toString());
			e.printStackTrace();
			// Any other failure ends as a generic network error.
			activity.handler.post(new GenericErrorRunnable(this));
		}
		finally
		{
			try
			{
				Log2.close();
			}
			catch (IOException e)
			{
				Log2.error("org.dmfs.carddav.authenticator.AuthenticatorActivity", "couldn't close log file", e);
			}
		}
	}
}

/*
 * Runs calendar discovery off the calling thread. It builds a CalDavSync client for the URL from
 * the activity's proxy, user agent, certificate, trust store and auth options, then asks the
 * server for calendars and principals. Results are written straight into activity fields such as
 * calendarResources, the parallel calendar name, URL, description and color lists, accountName and
 * pendingMessage. Each outcome, success or failure, ends by posting a different runnable to the
 * activity's handler, and the log opened at the start is closed in all cases.
 */
package org.dmfs.caldav.authenticator;

import android.os.Build;

import caldav.CalDavSync;
import caldav.CertificateCarrierException;
import caldav.ContextTokenResolver;
import caldav.TrustStore;
import caldav.error.DavWrapperException;
import app.sync.log.Log2;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.TokenException;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.caldav.lib.StringResources;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.dav.resources.AbstractCalendarResource;

class CalendarDiscoveryThread3 extends Thread
{

	final AuthenticatorActivity activity;
	private final String url;


	CalendarDiscoveryThread3(AuthenticatorActivity activity, String url)
	{
		this.activity = activity;
		this.url = url;
	}


	@Override
	public void run()
	{
		// reset the host mismatch flag
		activity.hostMismatch = false;

		// initialize the logger
		try
		{
			Log2.open(activity, "1-setup", false);
			Log2.setLogLevel(1);
			Log2.setFileLogLevel(2);
			Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "calendar discovery log:");
		}
		catch (IOException e)
		{
			// A log that fails to open is only reported; discovery still goes ahead.
			Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't open log file", e);
		}

		boolean syncTasks = AuthenticatorActivity.hasOpenTasks(activity);
		boolean syncEvents = AuthenticatorActivity.shouldSyncCalendars(activity);

		// create a new sync client for the given URL
		CalDavSync sync = new CalDavSync(activity, url);
		sync.setProxy(org.dmfs.carddav.authenticator.AuthenticatorActivity.getProxy(activity, activity.options));
		sync.setSocketTimeout(300);

		// Boolean.parseBoolean yields false for a missing (null) option or any text other than
		// "true", ignoring case, so each of these options is off unless explicitly set.
		if (Boolean.parseBoolean(activity.options.getString("fake_ios_user_agent")))
		{
			sync.setUserAgent("iOS/5.0.1 (9A405) dataaccessd/1.0", null);
		}
		else
		{
			sync.setUserAgent(activity.getString(StringResources.default_user_agent), new ContextTokenResolver(activity.getApplicationContext()));
		}

		// add a trusted certificate
		if (activity.trustedCertificate != null)
		{
			sync.addTrustedCertificate(activity.trustedCertificate);
		}

		try
		{
			// create the token source and the authentication handler for the server
			AuthTokenSource tokenSource = (AuthTokenSource) AuthTokenSourceFactory.forType(activity, activity.authTokenUri).createTokenSource(activity,
				activity.storedSecret);

			// set up authentication interceptors
			HttpAuthHandler xtra = tokenSource.getAuthHandler(activity);

			// set host name verifier
			if (activity.noHostVerification)
			{
				sync.setHostnameVerifier(new AllowAllHostnameVerifier());
			}

			// set trust store on SSL socket factory
			sync.setTrustStore(new TrustStore(activity).keyStore);

			// let the auth handler configure the client
			sync.configure(xtra);
			sync.setAuthSchemeFactory(xtra.getAuthSchemeFactory(), Boolean.parseBoolean(activity.options.getString("preemptive_auth")));

			// On API levels below 14 the trusted certificate is added a second time, after the
			// trust store and the auth handler have been applied to the client.
			if (Build.VERSION.SDK_INT < 14 && activity.trustedCertificate != null)
			{
				sync.addTrustedCertificate(activity.trustedCertificate);
			}
			sync.setStrictSsl(Boolean.parseBoolean(activity.options.getString("paranoid_tls")));

			// If the wizard header check fails, PausePRunnable is posted and the thread stops
			// here; the finally block still closes the log.
			if (!activity.checkWizardHeader(sync))
			{
				// we're done
				activity.handler.post(new PausePRunnable(this));
				return;
			}

			// get the calendars
			activity.calendarResources = sync.discoverCalendars(URI.create(url).getRawPath());

			List<String> principals = sync.getPrincipals();
			if (principals != null && principals.size() > 0)
			{
				activity.pendingMessage = principals.get(0);
			}

			if (activity.calendarResources == null)
			{
				Log2.debug("org.dmfs.caldav.autheticator.AuthenticatorActivity", "no calendars found!");
			}

			// populate accountname from user name if necessary
			Set<String> urls = sync.getUrls();
			// The account name is derived from the server only when the user name has no "@".
			// Every URL is tested and there is no break, so with several matching mailto URLs the
			// last one wins.
			if (urls != null && !activity.username.contains("@"))
			{
				for (String url : urls)
				{
					Matcher matcher = org.dmfs.caldav.authenticator.AuthenticatorActivity.mailtoPattern.matcher(url);

					if (matcher.matches())
					{
						activity.accountName = URLDecoder.decode(matcher.group(1));
						Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "using accountname " + activity.accountName);
					}
				}
			}

			// Collects resources that fail the component filter so they can be removed after the
			// loop, since removing inside the for-each loop over the same list would throw.
			List<AbstractCalendarResource> nonCalendars = new ArrayList<AbstractCalendarResource>(16);

			if (activity.calendarResources != null && activity.calendarResources.size() > 0)
			{
				// we have calendars
				activity.calendarNames.clear();
				activity.calendarDescriptions.clear();
				activity.calendarUrls.clear();
				activity.selectedCalendars.clear();
				activity.calendarColors.clear();

				// select a color to start with
				int lastColorPalettePosition = (int) (Math.random() * AuthenticatorActivity.calendarColorPalette.length);

				for (AbstractCalendarResource calendarResource : activity.calendarResources)
				{
					Log2.debug("org.dmfs.caldav.autheticator.AuthenticatorActivity", "found calendar at " + calendarResource.getDisplayName() + " name: "
						+ calendarResource.getUri().toString());

					// A resource is kept if it supports tasks while tasks are synced, supports
					// events while calendars are synced, or carries a VTIMEZONE component; all
					// others count as non-calendars.
					if ((calendarResource.supportsComponent(AbstractCalendarResource.ComponentType.VTODO) && syncTasks)
						|| ((calendarResource.supportsComponent(AbstractCalendarResource.ComponentType.VEVENT) && syncEvents))
						|| calendarResource.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE))
					{
						activity.calendarDescriptions.add(calendarResource.getUri().getPath());
						activity.calendarUrls.add(calendarResource.getUri().toString());
						activity.calendarNames.add(calendarResource.getDisplayName());
						Integer calendarColor = calendarResource.getColor();
						if (calendarColor != null)
						{
							activity.calendarColors.add(calendarColor);
						}
						else
						{
							// no color set, assign the next one from the palette
							activity.calendarColors.add(AuthenticatorActivity.calendarColorPalette[lastColorPalettePosition]);
							// The chosen palette color is also written back onto the resource, so
							// it matches the color held in calendarColors.
							calendarResource.setColor(AuthenticatorActivity.calendarColorPalette[lastColorPalettePosition]);
							lastColorPalettePosition++;
							// Wraps the index so it never runs past the end of the palette.
							lastColorPalettePosition %= AuthenticatorActivity.calendarColorPalette.length;
						}
					}
					else
					{
						nonCalendars.add(calendarResource);
					}
				}

				// remove the resources which are not calendars
				activity.calendarResources.removeAll(nonCalendars);

				// Resources were found but, if none passed the filter, SuspendPRunnable is posted
				// rather than DestroyPRunnable.
				if (activity.calendarDescriptions.size() > 0)
				{
					activity.handler.post(new DestroyPRunnable(this));
				}
				else
				{
					// no usable calendars
					activity.handler.post(new SuspendPRunnable(this));
				}
			}
			else
			{
				// this account has no calendars
				activity.handler.post(new WakePRunnable(this));
			}
		}
		catch (ClientProtocolException e)
		{
			Log2.warn("org.dmfs.caldav.autheticator.AuthenticatorActivity", "protocol exception", e);
			activity.handler.post(new ResetPRunnable(this));
		}
		catch (TokenException e)
		{
			// no token could be retrieved
			Log2.warn("org.dmfs.caldav.autheticator.AuthenticatorActivity", "authentication failed", e);
			activity.handler.post(new UnauthorizedRunnable(this));
		}
		catch (DavWrapperException e)
		{
			Log2.warn("org.dmfs.caldav.autheticator.AuthenticatorActivity", "authentication failed", e);
			activity.handler.post(new UnauthorizedRetryRunnable(this));
		}
		catch (CertificateCarrierException e)
		{
			// the hostname doesn't match the certificate
			activity.sslCertificate = e.getCertificate();
			activity.hostMismatch = true;
			activity.handler.post(new SslWarningRunnable(this));
		}
		catch (SSLException e)
		{
			Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "ssl error", e);
			Throwable cause = e.getCause();
			// Unwraps the chain SSLException, then CertificateException, then
			// CertPathValidatorException; any other shape of chain posts RestartPRunnable.
			if (cause instanceof CertificateException)
			{
				Throwable excCause = cause.getCause();
				if (excCause instanceof CertPathValidatorException)
				{
					CertPath chain = ((CertPathValidatorException) excCause).getCertPath();
					if (chain != null)
					{
						// A CertPath of X.509 certificates is ordered from the target certificate
						// toward the trust anchor, so index 0 is the server's own certificate
						// shown in the warning.
						activity.sslCertificate = (X509Certificate) chain.getCertificates().get(0);
						activity.handler.post(new SslWarningRetryRunnable(this));
					}
					else
					{
						activity.handler.post(new ReloadPRunnable(this));
					}
				}
				else
				{
					activity.handler.post(new RestartPRunnable(this));
				}
			}
			else
			{
				activity.handler.post(new RestartPRunnable(this));
			}
		}
		catch (Exception e)
		{
			// Catches any exception not handled by the more specific catch blocks above and
			// reports it through ResumePRunnable.
			Log2.warn("org.dmfs.caldav.autheticator.AuthenticatorActivity", "can't find calendars", e);
			activity.handler.post(new ResumePRunnable(this));
		}
		finally
		{
			try
			{
				Log2.close();
			}
			catch (IOException e)
			{
				Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't close log file", e);
			}
		}
	}


}

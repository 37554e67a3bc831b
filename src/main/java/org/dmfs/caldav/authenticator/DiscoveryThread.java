/*
 * Runs one discovery attempt for a single web calendar URL on a background thread, using the
 * authenticator activity as both its configuration source and its result sink. It opens a setup
 * log, turns a webcal URL into http, and configures a WebCalResource2 from the activity's options,
 * certificates, secret and TLS flags. It then fetches the calendar and stores it as the only entry
 * in the activity's parallel calendar lists. Every outcome, success or each failure kind, reaches
 * the UI only as a runnable posted to activity.handler. The log is closed in finally on every
 * path, including the early return.
 */
package org.dmfs.caldav.authenticator;

import android.os.Build;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

import lib.sync.text.tokens.TokenResolver;
import caldav.ContextTokenResolver;
import caldav.CertificateCarrierException;
import caldav.TrustStore;
import caldav.error.DavWrapperException;
import app.sync.log.Log2;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.caldav.lib.R;
import org.dmfs.webcal.WebCalResource2;

class DiscoveryThread extends Thread
{

    /**
     * The URL exactly as handed in, possibly with a webcal scheme; it is kept unchanged for the
     * summary and calendarUrls entries.
     */
    final String url;
    /**
     * Supplies options, secret and certificates, and receives the fetched resource and calendar
     * lists; the posted runnables reach it through this field.
     */
    final WebCalAuthenticatorActivity activity;


    DiscoveryThread(WebCalAuthenticatorActivity activity, String url)
    {
        super();
        this.activity = activity;
        this.url = url;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void run()
    {
        try
        {
            // Logging is set up first; if the log file can't be opened, discovery still proceeds
            // with only a warning.
            Log2.open(activity, "1-setup", false);
            Log2.setLogLevel(1);
            Log2.setFileLogLevel(2);
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "calendar discovery log:");
        }
        catch (IOException e2)
        {
            Log2.warn("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't open log file", e2);
        }

        String firstUrl;
        if (url.startsWith("webcal"))
        {
            firstUrl = url.replaceFirst("webcal", "http");
        }
        else
        {
            firstUrl = url;
        }

        WebCalResource2 calendarResource = new WebCalResource2(activity, firstUrl, true);
        // Boolean.parseBoolean yields false for a missing (null) option or any value other than
        // "true" in any letter case, so the real user agent is the default.
        if (Boolean.parseBoolean(activity.options.getString("fake_ios_user_agent")))
        {
            // iOS compatibility mode F*CK THIS HACK!!!
            calendarResource.setUserAgent("iOS/5.0.1 (9A405) dataaccessd/1.0", (TokenResolver) null);
        }
        else
        {
            calendarResource.setUserAgent(activity.getString(R.string.default_user_agent), new ContextTokenResolver(activity.getApplicationContext()));
        }
        // The accepted certificate is trusted here, and again after the trust store is set when
        // running below Ice Cream Sandwich.
        if (activity.clientCertificate != null)
        {
            calendarResource.addTrustedCertificate(activity.clientCertificate);
        }

        try
        {
            // The token source is built for the activity's auth token type from its current
            // secret; its handler drives authentication for the requests.
            AuthTokenSource authTokenSource = (AuthTokenSource) AuthTokenSourceFactory.forType(activity, activity.authTokenType).createTokenSource(activity,
                    activity.secret);
            HttpAuthHandler httpAuthHandler = authTokenSource.getAuthHandler(activity);
            if (activity.noHostVerification)
            {
                calendarResource.setHostnameVerifier(new AllowAllHostnameVerifier());
            }
            calendarResource.setTrustStore(new TrustStore(activity).keyStore);
            calendarResource.setStrictSsl(Boolean.parseBoolean(activity.options.getString("paranoid_tls")));
            calendarResource.configure(httpAuthHandler);
            calendarResource.setAuthSchemeFactory(httpAuthHandler.getAuthSchemeFactory(),
                    Boolean.parseBoolean(activity.options.getString("preemptive_auth")));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                if (activity.clientCertificate != null)
                {
                    calendarResource.addTrustedCertificate(activity.clientCertificate);
                }
            }
            // If throttle returns false, "no calendar" is reported and the method returns before
            // touching the activity's lists; finally still closes the log.
            if (!calendarResource.throttle())
            {
                activity.handler.post(new ReportNoCalendarRunnable(this));
                return;
            }

            // The fetch may throw any of the exceptions caught below; the lists are cleared only
            // after it succeeds, so a failure leaves the previous contents in place.
            activity.calendarResource = calendarResource.fetchCalendarResource();
            // Names, summaries, URLs and colors are parallel lists where index i describes one
            // calendar, so they are cleared together and filled together below.
            activity.calendarNames.clear();
            activity.calendarSummaries.clear();
            activity.calendarUrls.clear();
            activity.selectedKeys.clear();
            activity.calendarColors.clear();
            // Random start into colorTable: Math.random() is in [0,1), so for a table of 8 the
            // truncated product is 0 to 7 and never 8.
            int pos = (int) (Math.random() * ((double) WebCalAuthenticatorActivity.colorTable.length));

            try
            {
                activity.calendarSummaries.add(new URI(url).getPath());
            }
            catch (URISyntaxException e)
            {
                activity.calendarSummaries.add(url);
            }

            activity.calendarUrls.add(url);
            final String name = activity.calendarResource.getDisplayName();
            activity.calendarNames.add(name);
            activity.calendarColors.add(WebCalAuthenticatorActivity.colorTable[pos]);
            pos = ((pos + 1) % WebCalAuthenticatorActivity.colorTable.length);
            // Posted only after every list holds its entry, so the selection UI sees aligned
            // lists.
            activity.handler.post(new SelectCalendarsRunnable(this));
        }
        catch (ClientProtocolException e)
        {
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "ClientProtocolException", e);
            activity.handler.post(new ResumeSyncRunnable(this));
        }
        catch (DavWrapperException e)
        {
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "Authorization error", e);
            activity.handler.post(new ShowErrorRunnable(this));
        }
        catch (CertificateCarrierException e)
        {
            // The carried server certificate is stored on the activity before posting, so the
            // runnable can read it.
            activity.serverCertificate = e.getCertificate();
            activity.handler.post(new HideErrorRunnable(this));
        }
        catch (SSLException e)
        {
            Log2.warn("org.dmfs.caldav.autheticator.AuthenticatorActivity", "ssl error", e);
            // The cause chain SSLException, then CertificateException, then
            // CertPathValidatorException is unwrapped to reach the rejected certificate path.
            Throwable throwable = e.getCause();
            if (throwable instanceof CertificateException)
            {
                throwable = ((CertificateException) throwable).getCause();
                if (throwable instanceof CertPathValidatorException)
                {
                    CertPath cp = ((CertPathValidatorException) throwable).getCertPath();
                    if (cp != null)
                    {
                        // In a Java X.509 CertPath the target certificate comes first, so index 0
                        // is the server's own certificate that ShowRetryRunnable can offer for
                        // trust.
                        activity.serverCertificate = (X509Certificate) cp.getCertificates().get(0);
                        activity.handler.post(new ShowRetryRunnable(this));
                    }
                    else
                    {
                        activity.handler.post(new HideRetryRunnable(this));
                    }
                }
                else
                {
                    // A certificate error without a path-validation cause, like any SSL error
                    // without a certificate cause, gets the plain SSL retry runnable.
                    activity.handler.post(new SslErrorRetryRunnable(this));
                }
            }
            else
            {
                activity.handler.post(new SslErrorRetryRunnable(this));
            }
        }
        catch (Exception e)
        {
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "error", e);
            // Any other failure, including plain IOExceptions, falls through to the generic login
            // error.
            activity.handler.post(new GenericErrorRunnable(this));
        }
        finally
        {
            try
            {
                // Runs on every path, including the return after a failed throttle, so each opened
                // log is closed.
                Log2.close();
            }
            catch (IOException e)
            {
                Log2.warn("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't close log file", e);
            }
        }
    }

}

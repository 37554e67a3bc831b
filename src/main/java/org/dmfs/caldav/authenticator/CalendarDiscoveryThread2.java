/*
 * Runs CalDAV calendar discovery on a background thread for the OAuth setup activity. It opens a
 * setup log and builds a CalDavSync client with a proxy, a user agent, an optional trusted
 * certificate and an OAuth2 auth handler made from the activity's oauth result. It then checks
 * authorization and discovers calendars. Results go straight into the activity's fields:
 * calendarResources, pendingName, accountName and the parallel lists of names, summaries, urls and
 * colors. Each outcome is reported by posting a Runnable to the activity's handler, and the log is
 * closed in the finally block.
 */
package org.dmfs.caldav.authenticator;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.net.ssl.SSLException;

import caldav.CalDavSync;
import caldav.ContextTokenResolver;
import caldav.error.DavWrapperException;
import lib.sync.text.tokens.TokenResolver;
import app.sync.log.Log2;
import caldav.error.DavResponseException;

import org.apache.http.client.ClientProtocolException;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.TokenException;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.dav.resources.AbstractCalendarResource;

class CalendarDiscoveryThread2 extends Thread
{
    final OAuthAuthenticatorActivity activity;
    final String serverUrl;


    CalendarDiscoveryThread2(OAuthAuthenticatorActivity activity, String serverUrl)
    {
        this.activity = activity;
        this.serverUrl = serverUrl;
    }


    @Override
    public void run()
    {
        // now we try to discover calendars
        try
        {
            // If the log file cannot be opened, the error is only logged and discovery still goes
            // ahead.
            Log2.open(activity, "1-setup", false);
            Log2.setLogLevel(1);
            Log2.setFileLogLevel(2);
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "calendar discovery log:");
        }
        catch (IOException e)
        {
            Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't open log file", e);
        }

        // These two flags decide which calendar components count as a match in the filter below.
        boolean reqTasks = AuthenticatorActivity.hasOpenTasks(activity);
        boolean reqCals = AuthenticatorActivity.shouldSyncCalendars(activity);

        CalDavSync sync = new CalDavSync(serverUrl);
        sync.setProxy(org.dmfs.carddav.authenticator.AuthenticatorActivity.getProxy(activity, activity.options));
        // Boolean.parseBoolean is true only for "true" in any case, so a missing option (null)
        // falls back to the default user agent.
        if (Boolean.parseBoolean(activity.options.getString("fake_ios_user_agent")))
        {
            sync.setUserAgent("iOS/5.0.1 (9A405) dataaccessd/1.0", (TokenResolver) null);
        }
        else
        {
            sync.setUserAgent(activity.getString(StringResources.default_user_agent), new ContextTokenResolver(
                activity.getApplicationContext()));
        }
        if (activity.serverCertificate != null)
        {
            sync.addTrustedCertificate(activity.serverCertificate);
        }
        try
        {
            // The expiry passed is getExpiresIn() added to the current time in milliseconds, which
            // gives the token an absolute expiry time.
            activity.authToken = new OAuth2AuthToken(activity, activity.oauth.getAccessCode(), activity.oauth.getExpiresIn() + System.currentTimeMillis(), null, null);
            activity.secret = new OAuth2Secret(activity, activity.oauth.getRefreshToken(), activity.dataUri.getSchemeSpecificPart(), null);
            // The kind of token source is chosen from activity.dataUri, and it is built around the
            // refresh-token secret created just above.
            AuthTokenSource tokenSource = (AuthTokenSource) AuthTokenSourceFactory.forType(activity, activity.dataUri).createTokenSource(activity, activity.secret);
            HttpAuthHandler authHandler = tokenSource.getAuthHandler(activity);
            // The handler configures the client and is set as the auth scheme factory before
            // any request is sent.
            sync.configure(authHandler);
            sync.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), true);

            // When authorization fails, ResetMaRunnable is posted and the method returns. The
            // finally block still closes the log.
            if (!activity.isAuthorized(sync))
            {
                activity.handler.post(new ResetMaRunnable(this));
                return;
            }

            activity.calendarResources = sync.discoverCalendars(URI.create(serverUrl).getRawPath());
            List<String> lst = sync.getPrincipals();
            // The first principal becomes the pending name. A null or empty list leaves the
            // previous value in place.
            if (lst != null && lst.size() > 0)
            {
                activity.pendingName = lst.get(0);
            }

            // A null result is only logged here. The else branch further down then posts
            // RetryMaRunnable.
            if (activity.calendarResources == null)
            {
                Log2.debug("org.dmfs.caldav.autheticator.AuthenticatorActivity", "no calendars found!");
            }

            Set<String> urls = sync.getUrls();

            if (urls != null)
            {
                Matcher m;
                for (String s : urls)
                {
                    // Every URL that matches mailtoPattern overwrites accountName with its decoded
                    // first group. With several matches, the last one in the set's iteration order
                    // wins.
                    if ((m = OAuthAuthenticatorActivity.mailtoPattern.matcher(s)).matches())
                    {
                        activity.accountName = URLDecoder.decode(m.group(1));
                        Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "using accountname " + activity.accountName);
                    }
                }
            }

            if (activity.calendarResources != null && activity.calendarResources.size() > 0)
            {
                // The lists are cleared together so they stay parallel: index i of summaries,
                // urls, calendarNames and calendarColors describes the same calendar.
                activity.calendarNames.clear();
                activity.summaries.clear();
                activity.urls.clear();
                activity.selectedKeys.clear();
                activity.calendarColors.clear();

                // we have some calendars, pick colors rotating through the palette, starting at a random index
                double randomOffset = Math.random() * AuthenticatorActivity.calendarColorPalette.length;
                int color = (int) randomOffset;

                for (AbstractCalendarResource calendarResource : activity.calendarResources)
                {
                    Log2.debug("org.dmfs.caldav.autheticator.AuthenticatorActivity", "found calendar at " + calendarResource.getDisplayName() + " name: " + calendarResource.getUri().toString());

                    // Since && binds tighter than ||, a calendar is kept if tasks are wanted and
                    // it supports VTODO, if calendars are wanted and it supports VEVENT, or if it
                    // has VTIMEZONE regardless of either flag.
                    if (calendarResource.supportsComponent(AbstractCalendarResource.ComponentType.VTODO) && reqTasks
                        || calendarResource.supportsComponent(AbstractCalendarResource.ComponentType.VEVENT) && reqCals
                        || calendarResource.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE))
                    {
                        activity.summaries.add(calendarResource.getUri().getPath());
                        activity.urls.add(calendarResource.getUri().toString());
                        activity.calendarNames.add(calendarResource.getDisplayName());
                        Integer c = calendarResource.getColor();

                        // A server-provided color is kept. Otherwise the next palette color is
                        // used and also written back onto the resource.
                        if (c != null)
                        { // calendar already has a color
                            activity.calendarColors.add(c);
                        }
                        else
                        { // need to pick one
                            activity.calendarColors.add(AuthenticatorActivity.calendarColorPalette[color]);
                            calendarResource.setColor(AuthenticatorActivity.calendarColorPalette[color]);
                            // The index only advances when a palette color was used, and it wraps
                            // around. With 8 colors, 7 becomes 8, then 0.
                            color++;
                            color = color % AuthenticatorActivity.calendarColorPalette.length;
                        }
                    }
                }

                // A non-empty summaries list means at least one calendar passed the component
                // filter.
                if (activity.summaries.size() > 0)
                { // calendars match configuration
                    activity.handler.post(new ReleaseMaRunnable(this));
                }
                else
                { // no calendars match configuration
                    activity.handler.post(new FinishMaRunnable(this));
                }
            }
            else
            { // no calendars found
                // This is reached when discovery returned null or an empty collection.
                activity.handler.post(new RetryMaRunnable(this));
            }
        }

        catch (ClientProtocolException e)
        {
            // A protocol error posts StopMaRunnable. The specific catches must stay ahead of the
            // final catch of Exception, or they would never be reached.
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", e.toString());
            activity.handler.post(new StopMaRunnable(this));
        }
        catch (DavWrapperException e)
        {
            // A DavWrapperException posts ReloadMaRunnable.
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", e.toString());
            activity.handler.post(new ReloadMaRunnable(this));
        }
        catch (TokenException e)
        {
            // A token failure posts RefreshMaRunnable.
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", e.toString());
            activity.handler.post(new RefreshMaRunnable(this));
        }
        catch (SSLException e)
        {
            // An SSL failure is logged with its stack trace and posts AbortMaRunnable.
            Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "ssl error", e);
            activity.handler.post(new AbortMaRunnable(this));
        }
        catch (DavResponseException e)
        {
            // The status code, href and message are logged before posting HttpErrorRunnable.
            Log2.debug("org.dmfs.caldav.autheticator.AuthenticatorActivity", e.statusCode + "\n" + e.href + "\n" + e.getMessage());
            activity.handler.post(new HttpErrorRunnable(this));
        }
        catch (Exception e)
        { // some other error
            // Any other exception posts CloseMaRunnable.
            Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", e.toString());
            e.printStackTrace();
            activity.handler.post(new CloseMaRunnable(this));
        }
        finally
        {
            try
            {
                // This runs on every path, including the early return after the authorization
                // check.
                Log2.close();
            }
            catch (IOException e)
            {
                Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't close log file", e);
            }
        }
    }
}

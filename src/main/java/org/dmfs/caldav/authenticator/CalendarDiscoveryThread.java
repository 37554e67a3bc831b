/*
 * Runs CalDAV calendar discovery on its own thread for a NewOAuthAuthenticatorActivity. It opens a
 * setup log, then builds a CalDavSync client from the activity's options, accepted certificate,
 * trust store and an OAuth2 token-based auth handler. It then discovers calendar collections under
 * the URL's path. Results go straight into fields of the shared activity: calendarResources, the
 * parallel name/description/URL/color lists, accountName and pendingMessage. Each outcome, success
 * or a caught exception, is reported by posting a small Runnable to activity.handler, which calls
 * the matching activity method on the handler's thread. The activity should read these fields only
 * from those runnables.
 */
package org.dmfs.caldav.authenticator;

import static org.dmfs.dav.resources.AbstractCalendarResource.ComponentType.VEVENT;
import static org.dmfs.dav.resources.AbstractCalendarResource.ComponentType.VTIMEZONE;
import static org.dmfs.dav.resources.AbstractCalendarResource.ComponentType.VTODO;

import android.os.Build;

import caldav.CalDavSync;
import caldav.CertificateCarrierException;
import caldav.ContextTokenResolver;
import caldav.TrustStore;
import caldav.error.DavWrapperException;
import app.sync.log.Log2;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.dav.resources.AbstractCalendarResource;

/**
 * Helper thread to perform calendar discovery.
 */
class CalendarDiscoveryThread extends Thread {
  /**
   * Shared with the runnables this thread posts; they reach the activity's callbacks through
   * owner.activity.
   */
  final NewOAuthAuthenticatorActivity activity;
  /**
   * Server URL; it configures the CalDavSync client, and its raw path is where discovery starts.
   */
  final String url;

  CalendarDiscoveryThread(NewOAuthAuthenticatorActivity activity, String url) {
    super();

    this.activity = activity;
    this.url = url;
  }

  /**
   * Everything runs synchronously on this thread; the log opened first is closed in the finally
   * block on every path, including the early return.
   */
  @Override
  public void run() {
    // open the discovery log
    try {
      Log2.open(activity, "1-setup", false);
      Log2.setLogLevel(1);
      Log2.setFileLogLevel(2);
      Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "calendar discovery log:");
    }
    catch (IOException e1) {
      // Failing to open the log file does not stop discovery; the rest of run() continues
      // normally.
      Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't open log file", e1);
    }
    // whether to accept VTODO and VEVENT collections
    boolean vTodoEnabled = AuthenticatorActivity.hasOpenTasks(activity);

    // These two flags decide which collections are kept in the loop below; a collection whose type
    // is disabled can still be kept for having a VTIMEZONE.
    boolean vEventEnabled = AuthenticatorActivity.shouldSyncCalendars(activity);

    final CalDavSync sync = new CalDavSync(activity, url);
    sync.setSocketTimeout(300);
    // The option is stored as a string, so a null or any value other than "true"
    // (case-insensitive) parses as false and selects the default user agent with a token resolver.
    if (Boolean.parseBoolean(activity.options.getString("fake_ios_user_agent"))) {
      sync.setUserAgent("iOS/5.0.1 (9A405) dataaccessd/1.0", null);
    }
    else {
      ContextTokenResolver tokenResolver = new ContextTokenResolver(activity.getApplicationContext());
      sync.setUserAgent(activity.getString(StringResources.default_user_agent),
          tokenResolver);
    }
    // A certificate the user already accepted is trusted before any request is made.
    if (activity.trustedCertificate != null) {
      sync.addTrustedCertificate(activity.trustedCertificate);
    }

    try {
      // The secret and token are rebuilt from connectionState and stored on the activity; the
      // token is then handed to the authenticator created below.
      activity.secret = new OAuth2Secret(activity, activity.connectionState.getSecret().toString(),
          activity.authTokenType.getSchemeSpecificPart(), null);

      activity.authToken = new OAuth2AuthToken(activity.getApplicationContext(),
          activity.connectionState.getAuthToken().toString(), activity.connectionState.getExpiration().getTime(),
          null, null);

      // The factory's authenticator is cast to AuthTokenSource; a different type throws
      // ClassCastException, which lands in the generic Exception catch.
      HttpAuthHandler authHandler = ((AuthTokenSource) AuthTokenSourceFactory.forType(activity, activity.authTokenType)
          .createAuthenticator(activity, activity.authToken)).getAuthHandler(activity);

      // Hostname checks are switched off only when the activity has set noHostVerification.
      if (activity.noHostVerification) {
        sync.setHostnameVerifier(new AllowAllHostnameVerifier());
      }

      TrustStore trustStore = new TrustStore(activity);

      sync.setTrustStore(trustStore.keyStore);

      sync.configure(authHandler);
      sync.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), true);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && activity.trustedCertificate != null) {
        sync.addTrustedCertificate(activity.trustedCertificate);
      }

      // If the wizard header check fails, discovery stops here; the calendar fields on the
      // activity are left untouched.
      if (!activity.checkWizardHeader(sync)) {
        activity.handler.post(new ShowProgressRunnable2(this));
        return;
      }

      // Discovery starts at the raw, still percent-encoded path of the URL; a null result is not
      // an error and is handled by the else branch further down.
      activity.calendarResources = sync.discoverCalendars(URI.create(url).getRawPath());

      List<String> msgs = sync.getPrincipals();
      // remember the first message, if there is one
      if (msgs != null && msgs.size() > 0) {
        activity.pendingMessage = msgs.get(0);
      }

      // Only logged here; the user is told through ShowDialogRunnable2 in the else branch below.
      if (activity.calendarResources == null) {
        Log2.debug("org.dmfs.caldav.autheticator.AuthenticatorActivity", "no calendars found!");
      }

      // take the account name from the first matching URL
      Set<String> wkUrls = sync.getUrls();
      if (wkUrls != null) {
        for (String wkUrl : wkUrls) {
          Matcher m = NewOAuthAuthenticatorActivity.mailtoPattern.matcher(wkUrl);
          if (m.matches()) {
            String mailbox = URLDecoder.decode(m.group(1));
            activity.accountName = mailbox;
            break;
          }
        }
      }

      // Rejected collections are gathered and removed after the loop, because removing from
      // calendarResources during the for-each can throw ConcurrentModificationException.
      List<AbstractCalendarResource> toRemove = new ArrayList<AbstractCalendarResource>(16);

      // A null or empty result skips to the dialog branch, so the lists from an earlier run are
      // only cleared when there is something to refill them with.
      if (activity.calendarResources != null && activity.calendarResources.size() > 0) {

        // The description, URL, name and color lists are appended in lockstep below, so index i
        // refers to the same kept collection in each.
        activity.calendarNames.clear();
        activity.calendarDescriptions.clear();
        activity.calendarUrls.clear();
        activity.calendarKeys.clear();
        activity.calendarColors.clear();

        // generating random start index from 0 - length of colorPalette
        int colorIndex = (int) (Math.random() * (double) NewOAuthAuthenticatorActivity.colorPalette.length);

        // Each collection takes the first matching branch: VTODO if tasks are enabled, then VEVENT
        // if calendars are enabled, then any VTIMEZONE component; otherwise it is marked for
        // removal.
        for (AbstractCalendarResource resource : activity.calendarResources) {

          Log2.debug("org.dmfs.caldav.autheticator.AuthenticatorActivity", "found calendar at " + resource.getDisplayName()
              + " name: " + resource.getUri().toString());
          // store the calendar
          if (resource.supportsComponent(VTODO) && vTodoEnabled) {
            // The URI path is stored as the description and the full URI string as the URL.
            activity.calendarDescriptions.add(resource.getUri().getPath());
            activity.calendarUrls.add(resource.getUri().toString());
            activity.calendarNames.add(resource.getDisplayName());

            // set to existing color if existing
            Integer colorInt = resource.getColor();
            // A server-supplied color is kept as is; otherwise the next palette color is used and
            // written back onto the resource. The index then wraps, e.g. index 7 of 8 becomes (7 +
            // 1) % 8 = 0.
            if (colorInt != null) {
              activity.calendarColors.add(colorInt);
            }
            else {
              activity.calendarColors.add(NewOAuthAuthenticatorActivity.colorPalette[colorIndex]);
              resource.setColor(NewOAuthAuthenticatorActivity.colorPalette[colorIndex]);
              colorIndex = (colorIndex + 1) % NewOAuthAuthenticatorActivity.colorPalette.length;
            }

          }
          else if (resource.supportsComponent(VEVENT) && vEventEnabled) {
            activity.calendarDescriptions.add(resource.getUri()
                .getPath());
            activity.calendarUrls.add(resource.getUri().toString());
            activity.calendarNames.add(resource.getDisplayName());
            // set to existing color if existing
            Integer colorInt = resource.getColor();
            // Same color rule as the VTODO branch; colorIndex is shared across branches, so
            // consecutive colorless collections get consecutive palette colors whatever their
            // type.
            if (colorInt != null) {
              activity.calendarColors.add(colorInt);
            }
            else {
              activity.calendarColors.add(NewOAuthAuthenticatorActivity.colorPalette[colorIndex]);
              resource.setColor(NewOAuthAuthenticatorActivity.colorPalette[colorIndex]);
              colorIndex = (colorIndex + 1) % NewOAuthAuthenticatorActivity.colorPalette.length;
            }

          }
          else if (resource.hasComponent(VTIMEZONE)) {
            // Uses hasComponent rather than supportsComponent, so a collection with a timezone is
            // kept even when its task or event type is disabled.
            activity.calendarDescriptions.add(resource.getUri()
                .getPath());
            activity.calendarUrls.add(resource.getUri().toString());
            activity.calendarNames.add(resource.getDisplayName());

            // set to existing color if existing
            Integer colorInt = resource.getColor();
            if (colorInt != null) {
              activity.calendarColors.add(colorInt);
            }
            else {
              activity.calendarColors.add(NewOAuthAuthenticatorActivity.colorPalette[colorIndex]);
              resource.setColor(NewOAuthAuthenticatorActivity.colorPalette[colorIndex]);
              colorIndex = (colorIndex + 1) % NewOAuthAuthenticatorActivity.colorPalette.length;
            }
          }
          else {
            // Marked collections appear in none of the lists above and are taken out of
            // calendarResources after the loop.
            toRemove.add(resource);
          }
        }
        // After removal, calendarResources holds only the kept collections, in the same order as
        // the parallel lists.
        activity.calendarResources.removeAll(toRemove);
        // If every collection was dropped, the case is logged as an error and reported with
        // ShowErrorRunnable2; otherwise HideProgressRunnable2 is posted.
        if (activity.calendarResources.size() > 0) {
          activity.handler.post(new HideProgressRunnable2(this));
        }
        else {
          Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't find calendars");
          activity.handler.post(new ShowErrorRunnable2(this));
        }
      }
      else {
        activity.handler.post(new ShowDialogRunnable2(this));
      }
    }
    catch (ClientProtocolException e) {
      Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "protocol exception", e);
      activity.handler.post(new ResetRunnable(this));
    }
    catch (DavWrapperException e) {
      // A DavWrapperException is treated as an authentication failure and routed to the activity's
      // onUnauthorized through AuthFailedRunnable.
      Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "authentication failed", e);
      activity.handler.post(new AuthFailedRunnable(this));
    }
    catch (CertificateCarrierException e) {
      // The certificate is stored on the activity before posting, so it is in place when
      // CertSavedRunnable calls showSslWarning on the handler's thread.
      activity.untrustedCertificate = e.getCertificate();
      activity.handler.post(new CertSavedRunnable(this));
    }
    catch (SSLException e) {
      Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "ssl error", e);

      // Only the chain SSLException, then CertificateException, then CertPathValidatorException
      // leads to the certificate warning; any other SSL failure posts RestartRunnable.
      Throwable cause = e.getCause();
      if (cause instanceof java.security.cert.CertificateException
          && cause.getCause() instanceof java.security.cert.CertPathValidatorException) {
        java.security.cert.CertPathValidatorException certEx = (CertPathValidatorException) cause.getCause();
        java.security.cert.CertPath certPath = certEx.getCertPath();
        // In an X.509 CertPath the first certificate is the target (server) certificate, so that
        // one is kept for the warning; without a path, ReloadRunnable is posted instead.
        if (certPath != null) {
          // we got a certPath, so we can present it
          activity.untrustedCertificate = (X509Certificate) certPath.getCertificates().get(
              0);
          activity.handler.post(new CertPathRunnable(this));
        }
        else {
          activity.handler.post(new ReloadRunnable(this));
        }
      }
      else {
        activity.handler.post(new RestartRunnable(this));
      }
    }
    catch (Exception e) {
      // This catch must stay last. It takes anything not handled above, such as other IOExceptions
      // or an IllegalArgumentException from URI.create on a malformed URL.
      Log2.info("org.dmfs.caldav.autheticator.AuthenticatorActivity", "can't find calendars", e);
      activity.handler.post(new ResumeRunnable(this));
    }
    finally {
      try {
        // Closing here runs on every path, so the log file is released even after the early return
        // or an exception.
        Log2.close();
      }
      catch (IOException e) {
        Log2.error("org.dmfs.caldav.autheticator.AuthenticatorActivity", "couldn't close log file", e);
      }
    }
  }
}

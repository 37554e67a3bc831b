/*
 * Runs one calendar sync pass for an Android account against CalDAV or webcal collections.
 * performSyncWork reads account user data, sync extras and shared preferences to decide whether to
 * refresh the collection list through syncCalendars, whether the pass is forced into a long-term
 * sync, and how wide the time window is. It then walks every local calendar, configures a
 * CalDavSync connection, chooses between sync-collection and ctag comparison, and passes the
 * remote and local sets to a Synchronator before saving the new token, color, name and time zone.
 * syncCalendars discovers remote collections and diffs them against local calendar rows,
 * inserting, updating or deleting rows to match.
 */
package org.dmfs.caldav.syncadapter;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import api.model.account.services.AuthorityService;

import app.calendar.entity.AccountScopedSource;
import h.a.a.g.c.EqualsSelection;
import h.a.a.g.n.query.AccountScopedQueryRunner;
import h.a.a.g.n.query.LabelledQueryRunner;
import h.a.a.g.n.query.ProviderQueryRunner;
import h.a.calendar.sync.events.EventIterable;
import app.calendar.entity.CalendarManager;
import app.calendar.entity.CalendarResourceHolder;
import app.calendar.entity.EventsSource;
import app.visit.OffsetHandler;
import app.visit.Synchronator;
import calendar.sync.VCalendarSource;
import caldav.TrustStore;
import caldav.error.DavResponseException;
import caldav.error.DavServerException;
import caldav.ContextTokenResolver;
import app.dav.props.DavProperties;
import app.dav.sync.SyncProperties;
import caldav.CalDavSync;
import lib.sync.text.tokens.TokenResolver;
import h.a.l.EmptyIterable;
import app.sync.log.Log2;
import app.sync.BaseSyncAdapter;

import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import lib.common.android.provider.QueryResult;
import lib.common.android.provider.Selection;
import lib.common.android.provider.result.AccountQueryResult;
import lib.common.android.provider.result.AccountScopedQueryResult;
import lib.common.android.provider.result.ProviderQueryResult;

import org.apache.http.auth.AuthState;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.auth.BasicAuthHandler;
import org.dmfs.android.davpush.client.PushClient;
import org.dmfs.android.davpush.client.TransportSettings;
import org.dmfs.android.davpush.interceptors.ClientIdInterceptor;
import org.dmfs.caldav.lib.CalendarColors;
import org.dmfs.caldav.lib.R;
import org.dmfs.carddav.ProxySettings;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dav.resources.Acl;
import org.dmfs.dav.resources.CalDavCalendarResource;
import org.dmfs.dav.resources.Principal;
import org.dmfs.dav.resources.PrincipalName;
import org.dmfs.utils.AuthorityReadOnly;
import org.dmfs.utils.IntegerValueOperation;
import org.dmfs.webcal.WebCalResource;

/**
 * Sync adapter to sync local calendars (or objects in calendars, e.g. events, todos) with CalDAV servers.
 */
public class CalDavSyncAdapter extends BaseSyncAdapter
{

    /**
     * Public static so that any reader sees the value of the latest pass; it is rewritten near the
     * start of every performSyncWork call, from account user data when present and otherwise from
     * shared preferences.
     */
    public static boolean syncAttendees;
    /**
     * Taken only from shared preferences, with a default of false, and set before any calendar is
     * processed.
     */
    public static boolean removeZeroAlarms;
    /**
     * True only when the account user data "enforce_dtend" parses as true; a missing value gives
     * false.
     */
    public static boolean enforceDtend;
    /**
     * Read from shared preferences with a default of true on every pass.
     */
    public static boolean fixEventState;
    /**
     * Read from shared preferences with a default of false on every pass.
     */
    public static boolean reportBrokenEvents;
    /**
     * Account user data wins over the shared preference, and the preference itself falls back to a
     * boolean resource.
     */
    public static boolean addAppleDefaultAlarm;
    /**
     * Filled from the context's package name on each pass, after the time-range strings have been
     * read.
     */
    public static String packageName;

    /**
     * Hands both arguments straight to BaseSyncAdapter; all per-pass state is set up later inside
     * performSyncWork.
     */
    public CalDavSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
    }


    /**
     * Returns true when the pass ended without a failure that needs a retry, and also on the early
     * exits: no CalDAV service, missing permissions, collections-only requests, missing property
     * definitions and an account removed mid-sync. It returns false when a Synchronator run
     * reported failure or a sync-collection produced errors. DavResponseException codes other than
     * 403 and 410 from a non-webcal calendar are rethrown to the caller after the ignored store is
     * closed and the push client is unbound.
     */
    @Override
    protected boolean performSyncWork(Account androidAccount, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult,
            org.dmfs.android.authenticator.auth.HttpAuthHandler authHandler) throws Exception
    {
        AuthorityService carddavSettings;
        boolean pushEnabled = false;

        try
        {
            // fetchAccountService signals a missing service with NoSuchElementException, which the
            // catch below turns into a non-syncable authority.
            carddavSettings = fetchAccountService(androidAccount, "caldav");
        }
        catch (NoSuchElementException e)
        {
            // no CalDAV service, stop here
            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "no carddav");
            // Setting syncable to 0 keeps the framework from scheduling further passes for this
            // authority on this account.
            ContentResolver.setIsSyncable(androidAccount, authority, 0);
            return true;
        }

        // Returning true here reports success without touching anything, so a missing permission
        // never counts as a failed sync.
        if (!hasPermissions(authority))
        {
            return true;
        }

        // check if push is desired
        String enablePush = mAccountManager.getUserData(androidAccount, "enable_push");

        // An explicit "true" in user data enables push; any other stored value disables it, and
        // only a missing value falls back to the default_enable_push string resource.
        if (Boolean.parseBoolean(enablePush) || (enablePush == null && Boolean.parseBoolean(mContext.getString(R.string.default_enable_push))))
        {
            pushEnabled = true;
        }

        // Created before any early return that follows, which is why every later exit path calls
        // unbind on it.
        PushClient davPushService = new PushClient(mContext, androidAccount, authority);
        davPushService.setExpiration(604800);

        final Resources resources = mContext.getResources();

        // Logs only the extras' key names, not their values.
        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", org.dmfs.utils.StringUtils.joinWith(", ", extras.keySet()));

        String isPreemptiveAuth;
        boolean preEmptiveAuth;
        boolean syncCollections;
        boolean upload;
        boolean syncPending;
        boolean force;
        boolean fullSync;
        int reduceSyncSet;
        String user;
        String userAgent;
        boolean readOnly;
        boolean oneWaySync;

        isPreemptiveAuth = mAccountManager.getUserData(androidAccount, "PREEMPTIVEAUTH");
        // A missing value means false; otherwise Boolean.parseBoolean accepts "true" in any letter
        // case and treats everything else as false.
        preEmptiveAuth = isPreemptiveAuth == null ? false : Boolean.parseBoolean(isPreemptiveAuth);

        userAgent = mAccountManager.getUserData(androidAccount, "fake_user_agent");
        // A collections-only request is signalled by this custom extra; an initialize request also
        // refreshes collections but then carries on to the event sync.
        syncCollections = extras.getBoolean("org.dmfs.SYNC_COLLECTIONS", false);

        if (syncCollections || extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false))
        {
            // syncCalendars catches its own failures and only logs them, so a failed discovery
            // does not stop the rest of this pass.
            syncCalendars(carddavSettings, androidAccount, authority, authHandler, userAgent, preEmptiveAuth);

            // only the collections have been requested
            if (syncCollections)
            {
                davPushService.unbind();
                // Unbinding before returning keeps the push client from staying bound when no
                // event sync follows.
                return true;
            }
        }

        // Holds the epoch milliseconds written at the end of a successful syncCalendars run.
        String time = mAccountManager.getUserData(androidAccount, "last_calendar_collection_sync");
        // sync collections on first sync
        if (time == null || !TextUtils.isDigitsOnly(time) || Long.parseLong(time) + DateUtils.DAY_IN_MILLIS < System.currentTimeMillis())
        {
            // senseless to sync collections on each pass, once a day should be enough
            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "syncing collections");
            syncCalendars(carddavSettings, androidAccount, authority, authHandler, userAgent, preEmptiveAuth);
        }

        // Upload-only requests let clean calendars be skipped further down.
        upload = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);

        // A pending-operations pass only pushes stored collection property patches and then moves
        // on to the next calendar without touching events.
        syncPending = extras.getBoolean("org.dmfs.SYNC_PENDING_OPERATIONS", false);
        Log2.verbose("org.dmfs.caldav.syncadapter.SyncAdapter", "Sync pending operations ... " + syncPending);

        // 1.1 sync window can be long term
        force = ("long_term".equals(extras.get("sync_window")));
        // 1.2 a forced sync can be long term
        force = force || extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        // 1.3 settings and backoff were ignored
        force = force || (extras.getBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, false) && extras.getBoolean(
                ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, false));

        Log2.verbose("org.dmfs.caldav.syncadapter.SyncAdapter", "is Upload: " + upload);

        // 2. long term sync is enabled for this account
        if (Boolean.parseBoolean(mAccountManager.getUserData(androidAccount, "long_term_sync")))
        {
            String timeString = mAccountManager.getUserData(androidAccount, "last_calendar_long_term_sync");
            // A missing timestamp maps to 0, so the first check below always forces a long-term
            // sync.
            long lastSync = (Long) new h.a.n.i.c.MappedOptional<>((h.a.n.d.c_2<String, Long>) Long::parseLong, new h.a.n.i.d.b_2<>(timeString))
                    .value(Long.valueOf(0L));
            String longTermSyncInterval = mAccountManager.getUserData(androidAccount, "long_term_sync_interval");
            // Without a stored interval a week is used; the value is in milliseconds because it is
            // added to an epoch millisecond timestamp.
            long syncInterval = (Long) new h.a.n.i.c.MappedOptional<>((h.a.n.d.c_2<String, Long>) Long::parseLong, new h.a.n.i.d.b_2<>(longTermSyncInterval))
                    .value(Long.valueOf(DateUtils.WEEK_IN_MILLIS));
            // 2.1 last long term sync is older than the interval
            force |= lastSync + syncInterval < System.currentTimeMillis();
        }

        // Opens the app's default shared preferences file by its conventional name, built from the
        // application package name.
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getApplicationContext().getPackageName() + "_preferences",
                Context.MODE_PRIVATE);

        // decide whether to synchronize attendees or not
        syncAttendees = (mAccountManager.getUserData(androidAccount, "sync_attendees") != null) ? Boolean.parseBoolean(mAccountManager.getUserData(
                androidAccount, "sync_attendees")) : settings.getBoolean("sync_attendees", true);
        // ignore alarms with 0 minutes
        removeZeroAlarms = settings.getBoolean("remove_0_alarms", false);
        // enable/disable iCalendar.STATUS fixing
        fixEventState = settings.getBoolean("fix_event_state", true);
        // add default Apple reminder
        addAppleDefaultAlarm = (mAccountManager.getUserData(androidAccount, "add_apple_default_alarm") != null) ? Boolean.parseBoolean(mAccountManager
                .getUserData(androidAccount, "add_apple_default_alarm"))
                : settings.getBoolean("add_apple_default_alarm",
                        resources.getBoolean(R.bool.add_apple_default_alarm));

        // Gives CalendarAssets the context before any iCalendar data is parsed in this pass.
        org.dmfs.norvavo.icalendar.CalendarAssets.setContext(mContext);

        // The account's configured URL is kept only to decide below whether webcal feeds get
        // authenticated.
        String premadeUrl = mAccountManager.getUserData(androidAccount, "URL");
        mAccountManager.getUserData(androidAccount, "VERSION");
        enforceDtend = Boolean.parseBoolean(mAccountManager.getUserData(androidAccount, "enforce_dtend"));
        reportBrokenEvents = settings.getBoolean("report_broken_events", false);

        // 3. this is not the very first sync pass
        fullSync = force & !extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);

        long start;
        long end;
        String timeRangeBackward;
        String timeRangeForward;
        boolean syncEverything;

        // The two branches differ only in which user data keys supply the window and the
        // sync-everything flag, and the long-term branch also stamps its start time.
        if (!fullSync)
        {
            // regular sync
            timeRangeBackward = mAccountManager.getUserData(androidAccount, "SYNCRANGEPAST");
            timeRangeForward = mAccountManager.getUserData(androidAccount, "SYNCRANGEFUTURE");

            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "running regular sync");

            // account setting or global setting -> sync everything
            String everything = mAccountManager.getUserData(androidAccount, "sync_everything_regular");
            // An explicit account value wins; only a missing value falls back to the boolean
            // resource for regular syncs.
            syncEverything = (everything != null && Boolean.parseBoolean(everything))
                    || (everything == null && resources.getBoolean(R.bool.sync_everything_regular));
        }
        // long term sync
        else
        {
            timeRangeBackward = mAccountManager.getUserData(androidAccount, "long_term_sync_range_past");
            timeRangeForward = mAccountManager.getUserData(androidAccount, "long_term_sync_range_future");

            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "running long term sync");

            // account setting or global setting -> sync everything
            String everything = mAccountManager.getUserData(androidAccount, "sync_everything_long_term");
            syncEverything = (everything != null && Boolean.parseBoolean(everything))
                    || (everything == null && resources.getBoolean(R.bool.sync_everything_long_term));

            // Stamped before any calendar is synced, so a long-term pass that fails later still
            // postpones the next forced long-term pass by a full interval.
            mAccountManager.setUserData(androidAccount, "last_calendar_long_term_sync", Long.toString(System.currentTimeMillis()));
        }

        // Queries go against the Events table through the sync adapter's provider client.
        ProviderQueryRunner<Events> operationFactory = new ProviderQueryRunner<>(provider, Events.CONTENT_URI);
        new AccountScopedQueryRunner<>(androidAccount, operationFactory);

        h.a.a.g.m.BatchTransaction merger = new h.a.a.g.m.BatchTransaction();
        // Builds operations from EventIterable over this account's events and commits them through
        // the same provider before any calendar is processed; each operation is logged verbosely
        // as it executes.
        merger.add(new h.a.a.g.a.LoggingBatch((h.a.n.l.Procedure<String>) operation -> Log2.verbose("org.dmfs.caldav.syncadapter.SyncAdapter",
                "executing: " + operation), new EventIterable(provider, androidAccount))).commit(provider);

        try
        {
            // Long.parseLong throws NumberFormatException for a null or non-numeric string, so a
            // missing setting falls through to the default resource.
            start = Long.parseLong(timeRangeBackward);
        }
        catch (NumberFormatException e)
        {
            start = Long.parseLong(mContext.getString(R.string.sync_range_past_default));
        }

        try
        {
            // Same fallback as for the past range: any missing or malformed value uses
            // sync_range_future_default.
            end = Long.parseLong(timeRangeForward);
        }
        catch (NumberFormatException e)
        {
            end = Long.parseLong(mContext.getString(R.string.sync_range_future_default));
        }

        packageName = mContext.getPackageName();

        // get current date
        Time today = new Time("UTC");
        // Time in UTC so that midnight below means midnight UTC, not the device time zone.
        today.setToNow();

        // cut off time
        today.hour = today.minute = today.second = 0;

        Time startDate = new Time("UTC");
        // Offsets are subtracted from epoch milliseconds, so they must be in milliseconds; an
        // offset of 86400000 puts the start one day before today's midnight UTC.
        startDate.set(today.toMillis(false) - start);

        Time endDate = new Time("UTC");
        // Likewise the future offset is added to today's midnight, so a value of 0 ends the window
        // at the start of today.
        endDate.set(today.toMillis(false) + end);

        // ignore sync window if necessary
        if (syncEverything)
        {
            Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "syncing entire calendar");
            // Null start and end tell CalDavSync and EventsSource to apply no time range at all.
            endDate = startDate = null;
        }

        user = mAccountManager.getUserData(androidAccount, "USER");

        // no (local) write access?
        readOnly = Boolean.parseBoolean(mAccountManager.getUserData(androidAccount, "RO"))
                || Boolean.parseBoolean(getContext().getString(org.dmfs.carddav.lib.R.string.force_account_read_only))
                || new AuthorityReadOnly(androidAccount, authority).value(mContext);
        // Passed to the Synchronator only in combination with readOnly, so "SRO" has an effect
        // only on a read-only account.
        oneWaySync = Boolean.parseBoolean(mAccountManager.getUserData(androidAccount, "SRO"));

        mAccountManager.getUserData(androidAccount, "CONFLICTPOLICY");

        // try to decode certificate data
        String certificateData = mAccountManager.getUserData(androidAccount, "CERT");
        X509Certificate certificate = null;
        if (certificateData != null)
        {
            try
            {
                X509Certificate decodedCertificate = org.dmfs.utils.StringUtils.decodeCertificate(certificateData);
                try
                {
                    // install certificate to the trust store
                    TrustStore trustStore = new TrustStore(getContext());
                    trustStore.addCertificate(decodedCertificate);
                    trustStore.save();

                    // erase certificate information
                    mAccountManager.setUserData(androidAccount, "CERT", null);
                }
                catch (Exception e)
                {
                    // the certificate could not be installed, hand it to each connection instead
                    certificate = decodedCertificate;
                }
            }
            catch (Exception e)
            {
                // invalid certificate data, ignore it
            }
        }

        // if reduceSyncset is 0 make that so that sync set is not reduced
        reduceSyncSet = extras.getInt("org.dmfs.syncadapter.REDUCESYNCSET");
        reduceSyncSet = reduceSyncSet == 0 ? 1 : reduceSyncSet;

        // when it reaches an upperbound, set it to that upperbound
        reduceSyncSet = reduceSyncSet << 1 > 200 ? 100 : reduceSyncSet;

        // log out if we are reducing
        if (reduceSyncSet > 1)
        {
            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "reducing sync set by factor " + reduceSyncSet);
        }

        // Reads the account's local calendars and batches updates to them; flushBatches has to be
        // called for queued updates to take effect.
        CalendarManager calendarManager = new CalendarManager(mContext, androidAccount.name, androidAccount.type);

        // Forces full collection fetches instead of sync-collection reports, and disables the
        // calendar-query time window below.
        boolean useCompatSyncMethod = Boolean.parseBoolean(mAccountManager.getUserData(androidAccount, "use_compat_sync_method"));

        // Opened once for the whole pass and shared by every calendar connection; every exit path
        // after this point closes it.
        org.dmfs.android.syncutils.SyncResourceStore ignoredStore = new org.dmfs.android.syncutils.SyncResourceStore(mContext, "ignored_", authority, androidAccount);

        // Default trust store for connections whose service supplies none; it is also passed to
        // the final push subscription.
        KeyStore keystore = new TrustStore(mContext).keyStore;

        // Both property definitions are needed for pending patches and colors; if either is
        // missing the pass stops early but still reports success.
        if (DavProperties.propertyupdateProp == null || h.a.d.color.ColorProperties.CalendarProperties.calendarColor == null)
        {
            ignoredStore.close();
            davPushService.unbind();
            return true;
        }

        // Combined into the return value: any failed Synchronator run clears success, and any
        // sync-collection error sets resyncRequired.
        boolean success = true;
        boolean resyncRequired = false;

        // Overwritten by each calendar that advertises a push topic, so the final subscription
        // after the loop uses the last such calendar.
        URI pushTopicUri = null;
        Map<URI, TransportSettings> pushTransports = null;
        // Shared across iterations so the authentication scheme found for one calendar is reused
        // for the rest.
        String authScheme = null;
        AuthState authState = null;

        for (CalendarManager.CalendarInfo info : calendarManager.getCalendars())
        {
            CalDavSync calendar = null;
            try
            {
                // mark local events that have no sync id as organized by the user
                ContentProviderClient calendarProvider = mContext.getContentResolver().acquireContentProviderClient(authority);
                QueryResult<Events> calendarRepository = new AccountScopedQueryResult<>(androidAccount, new AccountScopedSource<>(androidAccount, new ProviderQueryResult<Events>(Events.CONTENT_URI)));
                h.a.a.g.m.BatchTransaction calendarMerger = new h.a.a.g.m.BatchTransaction();
                h.a.a.g.g.StringValue organizerData = new h.a.a.g.g.StringValue<>("isOrganizer", "1");
                // A row matches only if it belongs to this calendar and all three columns are
                // null, so events that already came from the server or already carry an organizer
                // flag are left alone.
                h.a.a.g.c.AllOfSelection selection = new h.a.a.g.c.AllOfSelection<>(new Selection[] {
                        new EqualsSelection<>("calendar_id", info.id),
                        new h.a.a.g.c.IsNullSelection<>("_sync_id"),
                        new h.a.a.g.c.IsNullSelection<>("original_sync_id"),
                        new h.a.a.g.c.IsNullSelection<>("isOrganizer") });
                calendarMerger.add(new h.a.l.f_2(new h.a.a.g.b.BulkUpdateOperation<>(calendarRepository, organizerData, selection))).commit(calendarProvider);
                calendarProvider.release();

                if (!info.syncEvents)
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "skipping " + info.url);
                    continue;
                }

                // Non-short-circuit &, so hasDirtyEvents is queried even on read-only accounts,
                // but local changes never count as dirty there.
                boolean dirty = calendarManager.hasDirtyEvents(info.id) & !readOnly;

                // Example: an upload request for a calendar with no local changes, outside a
                // long-term or pending pass, skips the calendar entirely.
                if (upload && !dirty && !fullSync && !syncPending)
                {
                    Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "not performing upload sync for clean calendar " + info.name);
                    continue;
                }

                // A pending-operations pass only does work for calendars holding a stored property
                // patch under propertyupdateProp.
                if (syncPending && (info.credentials == null || info.credentials.get(DavProperties.propertyupdateProp) == null))
                {
                    Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "no pending opertaions to sync on " + info.name + ", skipping");
                    continue;
                }

                String calendarUri = info.url;
                // An empty string stands in for a missing token so the equals checks below need no
                // null test.
                String syncToken = info.syncToken == null ? "" : info.syncToken;

                if (calendarUri.startsWith("https://caldav.calendar.yahoo.com"))
                {
                    // Only for this host the stored URL is unescaped once; for example "a%2540b"
                    // becomes "a%40b".
                    calendarUri = calendarUri.replaceAll("%25", "%");
                }

                Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "synctoken: " + syncToken);
                String msg = "Syncing calendar '" + info.name + "' with id " + info.id + " at " + calendarUri + " for " + user;
                Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", msg);

                boolean webcal = calendarUri.startsWith("webcal");

                if (!webcal)
                {
                    if (calendarUri.startsWith("caldav"))
                    {
                        calendar = new CalDavSync("http" + calendarUri.substring(6), startDate, endDate);
                    }
                    else
                    {
                        calendar = new CalDavSync(calendarUri, startDate, endDate);
                    }
                }
                else
                {
                    calendar = new org.dmfs.webcal.WebCalResource2(mContext, "http" + calendarUri.substring(6));
                }

                // Hostname checks are relaxed when the account asks for it or when an uninstalled
                // certificate is being trusted for this pass.
                if (Boolean.parseBoolean(mAccountManager.getUserData(androidAccount, "no_hostname_verification")) || certificate != null)
                {
                    calendar.setHostnameVerifier(new AllowAllHostnameVerifier());
                }

                String pushId = davPushService.getRegistrationId(androidAccount);
                // The registration id is sent with requests only when push is enabled for the
                // account and a registration exists.
                if (pushId != null && pushEnabled)
                {
                    calendar.addRequestInterceptor(new ClientIdInterceptor(pushId));
                }

                // A service-specific trust store takes precedence and also switches on strict SSL;
                // without one, strict SSL depends on the "paranoid_tls" flag.
                calendar.setTrustStore(carddavSettings.getTrustStore() != null ? carddavSettings.getTrustStore() : keystore);
                calendar.setStrictSsl(carddavSettings.getTrustStore() != null || Boolean.parseBoolean(mAccountManager.getUserData(androidAccount, "paranoid_tls")));
                calendar.setDavPushEnabled(pushEnabled);

                // webcal feeds are only authenticated if the account itself is a webcal account
                if (!webcal || (premadeUrl != null && premadeUrl.startsWith("webcal")))
                {
                    // configure and setAuthSchemeFactory are skipped for webcal feeds of
                    // non-webcal accounts, so those requests carry no credentials.
                    calendar.configure(authHandler);
                    calendar.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), preEmptiveAuth);
                }

                calendar.setProxy(ProxySettings.resolveProxy(mContext, androidAccount));
                calendar.setSyncResourceStore(ignoredStore);

                try
                {
                    // A missing user data value makes parseInt throw, which falls back to the
                    // default_socket_timeout resource and then to the connection's own default.
                    calendar.setSocketTimeout(Integer.parseInt(mAccountManager.getUserData(androidAccount, "socket_timeout")));
                }
                catch (Exception e)
                {
                    try
                    {
                        calendar.setSocketTimeout(Integer.parseInt(getContext().getString(R.string.default_socket_timeout)));
                    }
                    catch (Exception e1)
                    {
                        // keep the default socket timeout
                    }
                }

                // A custom user agent is used as is with no token resolver; otherwise the default
                // template is resolved through ContextTokenResolver.
                if (!TextUtils.isEmpty(userAgent))
                {
                    calendar.setUserAgent(userAgent, (TokenResolver) null);
                }
                else
                {
                    calendar.setUserAgent(mContext.getString(R.string.default_user_agent), new ContextTokenResolver(mContext));
                }

                if (!readOnly)
                {
                    // Without this call the connection does not get write access, so no local
                    // change is uploaded for read-only accounts.
                    calendar.enableWriteAccess();
                }
                else
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "one-way-sync enabled - syncing read only");
                }

                if (certificate != null)
                {
                    // Adds the certificate that could not be installed into the trust store, for
                    // this connection only.
                    calendar.addTrustedCertificate(certificate);
                }

                // determine the authentication scheme once and reuse it for all other calendars
                if (authScheme == null)
                {
                    // throttle probes the calendar URL; on failure this calendar is skipped and
                    // authScheme stays null, so the next calendar repeats the probe.
                    if (calendar.throttle())
                    {
                        authScheme = calendar.getAuthSchemeName();
                        authState = calendar.getAuthState();
                    }
                    else
                    {
                        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "url check failed");
                        continue;
                    }
                }
                else
                {
                    // Later calendars reuse the first calendar's auth state instead of probing
                    // again.
                    calendar.setAuthState(authState);
                }

                // Once the server has been seen to use Basic, credentials are sent with every
                // request rather than after a 401.
                if ("BASIC".equalsIgnoreCase(authScheme))
                {
                    calendar.setPreemptiveAuth(true);
                }

                AbstractCalendarResource resource;
                boolean calendarReadOnly;
                try
                {
                    resource = calendar.fetchCalendarResource();
                    // The collection counts as writable only if it exposes an ACL with all, write,
                    // write-content or write-ACL privilege; a resource without ACL support is read
                    // only.
                    calendarReadOnly = !(resource instanceof Acl)
                            || !(((Acl) resource).hasPrivilege(Acl.Privilege.all)
                                    || ((Acl) resource).hasPrivilege(Acl.Privilege.write)
                                    || ((Acl) resource).hasPrivilege(Acl.Privilege.write_content)
                                    || ((Acl) resource).hasPrivilege(Acl.Privilege.write_acl));

                    if (authScheme == null)
                    {
                        authScheme = calendar.getAuthSchemeName();
                        // A read-only result with no auth scheme under Basic credentials can mean
                        // the server answered anonymously, so the fetch is repeated with
                        // preemptive authentication.
                        if (authScheme == null && calendarReadOnly && authHandler instanceof BasicAuthHandler)
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "still not authenticated, enabling preemptive authentication");
                            // enable preemptive authentication and check again
                            calendar.setPreemptiveAuth(true);
                            resource = calendar.fetchCalendarResource();
                            calendarReadOnly = !(resource instanceof Acl)
                                    || !(((Acl) resource).hasPrivilege(Acl.Privilege.all)
                                            || ((Acl) resource).hasPrivilege(Acl.Privilege.write)
                                            || ((Acl) resource).hasPrivilege(Acl.Privilege.write_content)
                                            || ((Acl) resource).hasPrivilege(Acl.Privilege.write_acl));
                        }
                        authScheme = calendar.getAuthSchemeName();
                    }
                }
                catch (DavResponseException e)
                {
                    Log2.verbose("org.dmfs.caldav.syncadapter.SyncAdapter", "could not get calendar info", e);
                    continue;
                }

                // apply pending operations of the collection
                if (!info.url.startsWith("webcal") && info.credentials != null && info.credentials.get(DavProperties.propertyupdateProp) != null)
                {
                    try
                    {
                        calendar.patchProperties(info.credentials.get(DavProperties.propertyupdateProp));
                        calendarManager.setCalendarCredentials(info.id, null);
                        calendarManager.flushBatches();
                    }
                    catch (Exception e)
                    {
                        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "can't update calendar ", e);
                    }
                }

                // Pending-operations passes end here for each calendar, after the patch step
                // above.
                if (syncPending)
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "not continuing after syncing pending operations");
                    continue;
                }

                // Collections supporting neither VEVENT nor VTIMEZONE are skipped; syncCalendars
                // applies the same filter when creating local calendars.
                if (!resource.supportsComponent(AbstractCalendarResource.ComponentType.VEVENT) && !resource.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE))
                {
                    Log2.warn("org.dmfs.caldav.syncadapter.SyncAdapter", "calendar does not support VEVENT component");
                    continue;
                }

                String pushTopic = resource.getPushTopic();
                if (pushTopic != null && resource instanceof CalDavCalendarResource)
                {
                    // The local calendar id is passed along as a string with the topic.
                    davPushService.subscribe(pushTopic, Long.toString(info.id));
                    pushTransports = ((CalDavCalendarResource) resource).getPushTransports();
                    pushTopicUri = ((CalDavCalendarResource) resource).getPushUri();
                }

                EventsSource changeSet;
                boolean usedSyncToken;

                // sync-collection is used only when the server advertises that report and the
                // compat method is off; otherwise the ctag branch below runs.
                if (resource.supportsReport(SyncProperties.SyncCollectionNames.syncCollectionName) && !useCompatSyncMethod)
                {
                    // the server supports sync-collection
                    String remoteSyncToken = resource.getSyncToken();
                    // An empty remote token never counts as unchanged, so such servers always get
                    // a full sync-collection.
                    boolean syncTokenUnchanged = !TextUtils.isEmpty(remoteSyncToken) && remoteSyncToken.equals(syncToken);

                    // Nothing can be uploaded to a read-only collection, so an unchanged token
                    // means there is no work.
                    if (syncTokenUnchanged && (readOnly || calendarReadOnly))
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "nothing to sync, sync-token did not change & collection is read only");
                        continue;
                    }

                    if (syncTokenUnchanged && !dirty)
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "nothing to sync, collection not dirty & sync-token did not change");
                        continue;
                    }

                    // Reached only for an unchanged token with local changes: the remote side is
                    // faked as empty so the Synchronator only uploads.
                    if (syncTokenUnchanged)
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "no changes on remote collection, faking sync-collection for upload");
                        calendar.fakeSyncCollection();
                        changeSet = new EventsSource(calendarManager, info.id, null, null);
                    }
                    else
                    {
                        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "synctoken: " + syncToken);
                        changeSet = new EventsSource(calendarManager, info.id, null, null);
                        // Sends the stored token, which is the empty string on a first sync.
                        calendar.syncCollection(syncToken, false, false);
                        String newSyncToken = calendar.getSyncToken();
                        // The server may answer a changed collection token with an unchanged one
                        // after the report, in which case clean calendars are still skipped.
                        if (!TextUtils.isEmpty(newSyncToken) && newSyncToken.equals(syncToken) && !dirty)
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "nothing to sync, collection not dirty & sync-token did not change");
                            continue;
                        }
                        resyncRequired |= calendar.hasSyncErrors();
                    }
                    usedSyncToken = true;
                }
                else
                {
                    // compare the ctag
                    String ctag = resource.getSyncToken();
                    // A ctag counts as unchanged only if it is longer than two characters; for
                    // example a two-character value of two quote marks is always treated as
                    // changed.
                    boolean ctagUnchanged = !TextUtils.isEmpty(ctag) && ctag.length() > 2 && ctag.equals(syncToken);

                    if (ctagUnchanged && (readOnly || calendarReadOnly))
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "nothing to sync, ctag did not change & collection is read only");
                        continue;
                    }

                    // Unlike the sync-collection branch, a forced long-term pass syncs even when
                    // the ctag and local data are unchanged.
                    if (ctagUnchanged && !dirty && !fullSync)
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "nothing to sync, collection not dirty & ctag did not change");
                        continue;
                    }

                    // A plain upload request with an unchanged ctag fakes the remote set so only
                    // local changes are sent.
                    if (ctagUnchanged && upload && !fullSync)
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "no changes on remote collection, faking sync-collection");
                        calendar.fakeSyncCollection();
                        changeSet = new EventsSource(calendarManager, info.id, null, null);
                    }
                    else
                    {
                        // The third argument requests a full fetch for compat mode or webcal
                        // feeds.
                        calendar.syncCollection(null, false, useCompatSyncMethod || webcal);
                        // When the server used a calendar-query, the local side is limited to the
                        // same window so events outside it are not treated as deleted remotely.
                        if (!useCompatSyncMethod && !webcal && calendar.isCalendarQueryUsed())
                        {
                            changeSet = new EventsSource(calendarManager, info.id, startDate, endDate);
                        }
                        else
                        {
                            changeSet = new EventsSource(calendarManager, info.id, null, null);
                        }
                    }
                    usedSyncToken = false;
                }

                VCalendarSource remoteCollection = new VCalendarSource(calendar);
                CalendarResourceHolder collectionProperties = new CalendarResourceHolder(resource);
                collectionProperties.setLabel(info.ownerAccount);

                // Writes are blocked if either the account or the collection is read only; the
                // fourth flag is set only for read-only accounts with one-way sync.
                Synchronator synchronator = new Synchronator(remoteCollection, changeSet, readOnly || calendarReadOnly, readOnly && oneWaySync,
                        collectionProperties);
                // Example: factor 1 gives batches of 100, factor 4 gives 25, and the cap of 100
                // gives 1.
                synchronator.setBatchSize(200 / reduceSyncSet / 2);

                // The returned flag drives success, the token update and the color and name
                // refresh below.
                boolean sync = synchronator.syncWithLimit(new OffsetHandler(1), 3000);

                // Checked before runSync so nothing is committed for an account that was removed
                // during the remote fetch.
                if (!hasAccount(androidAccount))
                {
                    Log2.error("org.dmfs.caldav.syncadapter.SyncAdapter", "account has been removed during sync, not committing changes");
                    ignoredStore.close();
                    davPushService.unbind();
                    return true;
                }

                synchronator.runSync();

                // An unauthorized response during this calendar's sync asks the base adapter for a
                // resync.
                if (calendar.isUnauthorized())
                {
                    markResyncNeeded();
                }

                // sync status should reflect sync-collection issues
                success &= sync;

                // use the latest sync token
                String newToken = usedSyncToken ? calendar.getSyncToken() : resource.getSyncToken();

                // The token is stored only after a successful sync, so a failed pass resumes from
                // the previous token.
                if (!TextUtils.isEmpty(newToken) && !newToken.equals(info.syncToken) && sync)
                {
                    calendarManager.setCalendarSyncToken(info.id, newToken, true);
                    calendarManager.flushBatches();
                }

                String syncColorAndName = mAccountManager.getUserData(androidAccount, "sync_color_and_name");

                // update calendar colour and name
                if (sync && (syncColorAndName == null || Boolean.parseBoolean(syncColorAndName))
                        && !(resource instanceof WebCalResource && ((WebCalResource) resource).hasFixedProperties()))
                {
                    Integer color = resource.getColor();
                    String displayName = resource.getDisplayName();

                    // Local values are written only when they differ, to avoid needless provider
                    // updates.
                    if (color != null && color.intValue() != info.color)
                    {
                        calendarManager.setCalendarColor(info.id, color.intValue());
                    }

                    if (displayName != null && !displayName.equals(info.name))
                    {
                        calendarManager.setCalendarName(info.id, displayName);
                    }
                }

                // The collection's current write privilege decides whether it stays syncable
                // locally on every pass.
                calendarManager.setCalendarSyncable(info.id, !calendarReadOnly);
                // info.timeZone is dereferenced directly and compared with the resource's default
                // settings; a differing value is written back.
                if (!info.timeZone.equals(resource.getDefaultSettings()))
                {
                    calendarManager.setCalendarTimeZone(info.id, resource.getDefaultSettings());
                }
                calendarManager.flushBatches();
            }
            catch (DavServerException e)
            {
                // A server-side failure disables syncing for this calendar only and the loop
                // continues.
                Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", e.getMessage());
                calendarManager.setCalendarSyncEnabled(info.id, false);
                calendarManager.flushBatches();
            }
            catch (DavResponseException e)
            {
                // 403 and 410 disable the calendar; other response errors abort the pass for
                // CalDAV calendars but are swallowed for webcal feeds.
                if (e.statusCode == 403 || e.statusCode == 410)
                {
                    // no access to or removed collection, stop syncing it
                    Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", e.getMessage());
                    calendarManager.setCalendarSyncEnabled(info.id, false);
                    calendarManager.flushBatches();
                }
                else if (!info.url.startsWith("webcal"))
                {
                    ignoredStore.close();
                    davPushService.unbind();
                    throw e;
                }
            }
            finally
            {
                if (calendar != null)
                {
                    // Runs on every path out of the try, including continue and rethrow, so
                    // connections are always closed.
                    calendar.close();
                }
            }
            // Reached only after the try body completes or a caught exception is handled without
            // rethrowing; a continue inside the try skips it.
            calendarManager.clearPendingChanges();
        }

        // Closed before the final account check so the store is closed on both remaining exit
        // paths.
        ignoredStore.close();

        if (!hasAccount(androidAccount))
        {
            Log2.error("org.dmfs.caldav.syncadapter.SyncAdapter", "account has been removed during commit");
            davPushService.unbind();
            return true;
        }

        if (pushTopicUri != null && pushEnabled)
        {
            // A null verifier keeps normal hostname checks; the relaxed verifier is used under the
            // same conditions as for calendar connections.
            davPushService.subscribe(pushTransports, pushTopicUri, keystore,
                    !Boolean.parseBoolean(mAccountManager.getUserData(androidAccount, "no_hostname_verification")) && certificate == null ? null
                            : new AllowAllHostnameVerifier(), new SyncServiceAuthenticationCallback(this, authHandler));
        }
        davPushService.unbind();

        // fullsync was successful -> disable flag
        mAccountManager.setUserData(androidAccount, "FULLSYNC", "false");

        // A pass that synced but hit sync-collection errors reports failure so the framework can
        // retry.
        return success && !resyncRequired;
    }


    /**
     * sync existing CalDAV collections
     * 
     * @param carddavSettings
     *            Account settings
     * @param account
     *            Android account
     * @param authority
     *            The Authority to sync the CalDAV collections.
     * @param authHandler
     *            HTTP authentication handler
     * @param fakeUserAgent
     *            custom user agent for testing
     * @param preemptiveAuth
     *            whether to use authentication for each request or wait for first 401
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    private void syncCalendars(AuthorityService carddavSettings, Account account, String authority, org.dmfs.android.authenticator.auth.HttpAuthHandler authHandler,
            String fakeUserAgent, boolean preemptiveAuth)
            throws IOException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        // The service URI drives discovery; webcal accounts have a single fixed feed, so discovery
        // is skipped for them.
        String premadeUrl = carddavSettings.getServiceUri().toASCIIString();

        boolean readOnly = new AuthorityReadOnly(account, authority).value(mContext);

        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "url " + premadeUrl);

        if (premadeUrl.startsWith("webcal"))
        {
            return;
        }

        // Configured the same way as per-calendar connections, except that no certificate from
        // user data is applied.
        CalDavSync cdcs = new CalDavSync(getContext(), premadeUrl);

        try
        {
            cdcs.setSocketTimeout(Integer.parseInt(mAccountManager.getUserData(account, "socket_timeout")));
        }
        catch (Exception e)
        {
            try
            {
                cdcs.setSocketTimeout(Integer.parseInt(getContext().getString(R.string.default_socket_timeout)));
            }
            catch (Exception e1)
            {
                // keep the default socket timeout
            }
        }

        if (!TextUtils.isEmpty(fakeUserAgent))
        {
            cdcs.setUserAgent(fakeUserAgent, (TokenResolver) null);
        }
        else
        {
            cdcs.setUserAgent(mContext.getString(R.string.default_user_agent), new ContextTokenResolver(mContext));
        }

        if (Boolean.parseBoolean(mAccountManager.getUserData(account, "no_hostname_verification")))
        {
            cdcs.setHostnameVerifier(new AllowAllHostnameVerifier());
        }

        cdcs.setTrustStore(carddavSettings.getTrustStore() != null ? carddavSettings.getTrustStore() : new TrustStore(mContext).keyStore);

        cdcs.setStrictSsl(carddavSettings.getTrustStore() != null || Boolean.parseBoolean(mAccountManager.getUserData(account, "paranoid_tls")));

        cdcs.setProxy(ProxySettings.resolveProxy(mContext, account));

        cdcs.configure(authHandler);
        cdcs.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), preemptiveAuth);

        // Released in the finally block, including on the empty-list return.
        ContentProviderClient client = mContext.getContentResolver().acquireContentProviderClient(authority);

        EmptyIterable.instance();
        QueryResult<Calendars> calendarRepository = new AccountScopedQueryResult<>(account, new AccountQueryResult<>(account, new ProviderQueryResult<Calendars>(Calendars.CONTENT_URI)));

        try
        {
            // Only the raw path of the service URI is passed; the host is already known to the
            // connection.
            List<AbstractCalendarResource> calendars = cdcs.discoverCalendars(URI.create(premadeUrl).getRawPath());

            if (calendars.isEmpty())
            {
                // Returning here leaves the collection timestamp untouched, so discovery is tried
                // again on the next pass.
                return;
            }

            // SortedDiff walks both sequences in comparator order, so the remote list is put in
            // URL order first.
            Collections.sort(calendars, (lhs, rhs) -> lhs.getUrl().compareTo(rhs.getUrl()));

            // pair the local calendars with the remote collections that support events or time zones
            h.a.n.f.b.SortedDiff<h.a.a.g.RowSnapshot<Calendars>, AbstractCalendarResource> calendarDiff = new h.a.n.f.b.SortedDiff<>(
                    new h.a.a.g.i.QueriedRows<>(new LabelledQueryRunner<>("_sync_id", calendarRepository.withClient(client)),
                            new h.a.a.g.d.ColumnProjection<>("_id", "_sync_id", "calendar_color", "ownerAccount", "name"), new h.a.a.g.c.AllRowsSelection<>()),
                    new h.a.l.a.FilteredIterable<>(resource -> resource.supportsComponent(AbstractCalendarResource.ComponentType.VEVENT)
                            || resource.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE), new h.a.l.a.FilteredIterable<>(resource -> resource != null, calendars)),
                    (row, resource) -> ((String) row.values().getValue("_sync_id", syncId -> "http" + syncId.substring(6)).value())
                            .compareTo(resource.getUrl().toString()));

            // Pairs become updates of owner, name and color, local-only rows are deleted, and
            // remote-only collections are inserted as new calendars.
            h.a.n.f.c.e_2 calendarOperations = new h.a.n.f.c.e_2<>(new h.a.n.d.a.DiffElementFunction<>(
                    (row, resource) -> new h.a.a.g.b.UpdateOperation<>(row,
                            new h.a.a.g.g.CompositeData<>(new h.a.n.f.b.JoinedIterable(new h.a.n.f.d.ArrayIterable(new h.a.a.g.RowData[] {
                                    new h.a.a.g.g.StringValue<>(Calendars.OWNER_ACCOUNT, ((CharSequence) new h.a.n.m.b.a_2<>(new h.a.n.i.c.MappedOptional<>(PrincipalName::new,
                                            new h.a.n.i.d.b_2<>(resource.getOwner())), () -> account.name).value()).toString()),
                                    new h.a.a.g.g.StringValue<>(Calendars.NAME, resource.getDisplayName()), new h.a.a.g.g.StringValue<>(Calendars.CALENDAR_DISPLAY_NAME, resource.getDisplayName()) }),
                                    new h.a.n.f.a.c_2(new h.a.l.f_2(new h.a.n.i.c.MappedOptional((h.a.n.d.c_2<Integer, IntegerValueOperation>) color -> new IntegerValueOperation<>(Calendars.CALENDAR_COLOR, color), new h.a.n.i.d.b_2<>(resource.getColor()))))))),
                    h.a.a.g.b.DeleteOperation::new,
                    resource -> {
                        String syncId = resource.getUrl().toString();
                        if (resource instanceof CalDavCalendarResource)
                        {
                            syncId = "caldav" + syncId.substring(4);
                        }
                        else if (resource instanceof WebCalResource)
                        {
                            // The webcal resource is stored before its row is inserted.
                            syncId = "webcal" + syncId.substring(4);
                            ((WebCalResource) resource).saveToDatabase(mContext);
                        }

                        // Unlike the per-calendar check in performSyncWork, the write-ACL
                        // privilege alone does not make a new calendar writable here.
                        boolean calendarReadOnly = readOnly || !(resource instanceof Acl)
                                || !(((Acl) resource).hasPrivilege(Acl.Privilege.all)
                                        || ((Acl) resource).hasPrivilege(Acl.Privilege.write)
                                        || ((Acl) resource).hasPrivilege(Acl.Privilege.write_content));

                        int[] colors = CalendarColors.PALETTE;

                        return new h.a.a.g.b.InsertOperation<>(calendarRepository, new h.a.a.g.g.CompositeData<>(new h.a.a.g.RowData[] {
                                new h.a.a.g.g.StringValue<>(Calendars.OWNER_ACCOUNT, ((CharSequence) new h.a.n.m.b.a_2<>(
                                        new h.a.n.i.c.MappedOptional<>((h.a.n.d.c_2<Principal, PrincipalName>) PrincipalName::new, new h.a.n.i.d.b_2<>(resource.getOwner())),
                                        (h.a.n.m.SingleValue) () -> account.name).value()).toString()),
                                new h.a.a.g.g.StringValue<>(Calendars._SYNC_ID, syncId),
                                // read access or owner access
                                new IntegerValueOperation<>(Calendars.CALENDAR_ACCESS_LEVEL, calendarReadOnly ? 200 : 700),
                                new IntegerValueOperation<>(Calendars.VISIBLE, 1),
                                new IntegerValueOperation<>(Calendars.SYNC_EVENTS, 1),
                                // use the remote color or a random one
                                new IntegerValueOperation<>(Calendars.CALENDAR_COLOR, (Integer) new h.a.n.m.b.a_2<>(new h.a.n.i.d.b_2<>(resource.getColor()),
                                        (Integer) colors[(int) (Math.random() * colors.length)]).value()),
                                new h.a.a.g.g.StringValue<>(Calendars.NAME, resource.getDisplayName()), new h.a.a.g.g.StringValue<>(Calendars.CALENDAR_DISPLAY_NAME, resource.getDisplayName()) }));
                    }), calendarDiff);

            // All inserts, updates and deletes are committed as one batch on the acquired client.
            new h.a.a.g.m.BatchTransaction().add(calendarOperations).commit(client);

            // set time of last sync
            mAccountManager.setUserData(account, "last_calendar_collection_sync", Long.toString(System.currentTimeMillis()));
        }
        catch (Exception e)
        {
            // Any failure here is logged and swallowed, so the caller continues with the event
            // sync and the timestamp stays old.
            Log2.debug("CalDAVSyncAdapter", "error while syncing calendars", e);
            return;
        }
        finally
        {
            if (client != null)
            {
                client.release();
            }
        }

        // already synced collections should be sync-able locally
        ContentResolver.setIsSyncable(account, authority, 1);
    }
}

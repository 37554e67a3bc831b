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

import d.b.a.b.e_2;

import app.calendar.entity.AccountScopedSource;
import h.a.a.g.c.j;
import h.a.a.g.n.query.AccountScopedQueryRunner;
import h.a.a.g.n.query.LabelledQueryRunner;
import h.a.a.g.n.query.ProviderQueryRunner;
import h.a.calendar.sync.events.EventIterable;
import caldav.S;
import caldav.g_2;
import app.dav.props.r;
import caldav.m_2;
import h.a.h.b.a_2;
import h.a.l.c_2;
import app.sync.log.Log2;
import app.sync.d_2;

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

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.Password;
import org.dmfs.caldav.authenticator.AuthenticatorActivity;
import org.dmfs.caldav.lib.R;
import org.dmfs.carddav.b_2;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dav.resources.CalDavCalendarResource;
import org.dmfs.dav.resources.k;
import org.dmfs.utils.AuthorityReadOnly;
import org.dmfs.utils.IntegerValueOperation;
import org.dmfs.webcal.WebCalResource;

/**
 * Sync adapter to sync local calendars (or objects in calendars, e.g. events, todos) with CalDAV servers.
 */
public class CalDavSyncAdapter extends d_2
{

    public static boolean syncAttendees;
    public static boolean removeZeroAlarms;
    public static boolean enforceDtend;
    public static boolean fixEventState;
    public static boolean reportBrokenEvents;
    public static boolean addAppleDefaultAlarm;
    public static String packageName;

    public CalDavSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
    }


    @Override
    public boolean a(Account androidAccount, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult,
            org.dmfs.android.authenticator.a.e_2 authHandler) throws Exception
    {
        e_2 carddavSettings;
        boolean pushEnabled = false;

        try
        {
            carddavSettings = a(androidAccount, "caldav");
        }
        catch (NoSuchElementException e)
        {
            // no CalDAV service, stop here
            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "no carddav");
            ContentResolver.setIsSyncable(androidAccount, authority, 0);
            return true;
        }

        if (!a(authority))
        {
            return true;
        }

        // check if push is desired
        String enablePush = c.getUserData(androidAccount, "enable_push");

        if (Boolean.parseBoolean(enablePush) || (enablePush == null && Boolean.parseBoolean(d.getString(R.string.default_enable_push))))
        {
            pushEnabled = true;
        }

        org.dmfs.android.davpush.a.e_2 davPushService = new org.dmfs.android.davpush.a.e_2(d, androidAccount, authority);
        davPushService.a(604800);

        final Resources resources = d.getResources();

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

        isPreemptiveAuth = c.getUserData(androidAccount, "PREEMPTIVEAUTH");
        preEmptiveAuth = isPreemptiveAuth == null ? false : Boolean.parseBoolean(isPreemptiveAuth);

        userAgent = c.getUserData(androidAccount, "fake_user_agent");
        syncCollections = extras.getBoolean("org.dmfs.SYNC_COLLECTIONS", false);

        if (syncCollections || extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false))
        {
            syncCalendars(carddavSettings, androidAccount, authority, authHandler, userAgent, preEmptiveAuth);

            // only the collections have been requested
            if (syncCollections)
            {
                return true;
            }
        }

        String time = c.getUserData(androidAccount, "last_calendar_collection_sync");
        // sync collections on first sync
        if (time == null || !TextUtils.isDigitsOnly(time) || Long.parseLong(time) + DateUtils.DAY_IN_MILLIS < System.currentTimeMillis())
        {
            // senseless to sync collections on each pass, once a day should be enough
            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "syncing collections");
            syncCalendars(carddavSettings, androidAccount, authority, authHandler, userAgent, preEmptiveAuth);
        }

        upload = extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);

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
        if (Boolean.parseBoolean(c.getUserData(androidAccount, "long_term_sync")))
        {
            String timeString = c.getUserData(androidAccount, "last_calendar_long_term_sync");
            long lastSync = (Long) new h.a.n.i.c.c_2<>((h.a.n.d.c_2<String, Long>) Long::parseLong, new h.a.n.i.d.b_2<>(timeString))
                    .value(Long.valueOf(0L));
            String longTermSyncInterval = c.getUserData(androidAccount, "long_term_sync_interval");
            long syncInterval = (Long) new h.a.n.i.c.c_2<>((h.a.n.d.c_2<String, Long>) Long::parseLong, new h.a.n.i.d.b_2<>(longTermSyncInterval))
                    .value(Long.valueOf(DateUtils.WEEK_IN_MILLIS));
            // 2.1 last long term sync is older than the interval
            force |= lastSync + syncInterval < System.currentTimeMillis();
        }

        SharedPreferences settings = d.getSharedPreferences(d.getApplicationContext().getPackageName() + "_preferences",
                Context.MODE_PRIVATE);

        // decide whether to synchronize attendees or not
        syncAttendees = (c.getUserData(androidAccount, "sync_attendees") != null) ? Boolean.parseBoolean(c.getUserData(
                androidAccount, "sync_attendees")) : settings.getBoolean("sync_attendees", true);
        // ignore alarms with 0 minutes
        removeZeroAlarms = settings.getBoolean("remove_0_alarms", false);
        // enable/disable iCalendar.STATUS fixing
        fixEventState = settings.getBoolean("fix_event_state", true);
        // add default Apple reminder
        addAppleDefaultAlarm = (c.getUserData(androidAccount, "add_apple_default_alarm") != null) ? Boolean.parseBoolean(c
                .getUserData(androidAccount, "add_apple_default_alarm"))
                : settings.getBoolean("add_apple_default_alarm",
                        resources.getBoolean(R.bool.add_apple_default_alarm));

        org.dmfs.norvavo.icalendar.d_2.a(d);

        String premadeUrl = c.getUserData(androidAccount, "URL");
        c.getUserData(androidAccount, "VERSION");
        enforceDtend = Boolean.parseBoolean(c.getUserData(androidAccount, "enforce_dtend"));
        reportBrokenEvents = settings.getBoolean("report_broken_events", false);

        // 3. this is not the very first sync pass
        fullSync = force & !extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);

        long start;
        long end;
        String timeRangeBackward;
        String timeRangeForward;
        boolean syncEverything;

        if (!fullSync)
        {
            // regular sync
            timeRangeBackward = c.getUserData(androidAccount, "SYNCRANGEPAST");
            timeRangeForward = c.getUserData(androidAccount, "SYNCRANGEFUTURE");

            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "running regular sync");

            // account setting or global setting -> sync everything
            String everything = c.getUserData(androidAccount, "sync_everything_regular");
            syncEverything = (everything != null && Boolean.parseBoolean(everything))
                    || (everything == null && resources.getBoolean(R.bool.sync_everything_regular));
        }
        // long term sync
        else
        {
            timeRangeBackward = c.getUserData(androidAccount, "long_term_sync_range_past");
            timeRangeForward = c.getUserData(androidAccount, "long_term_sync_range_future");

            Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "running long term sync");

            // account setting or global setting -> sync everything
            String everything = c.getUserData(androidAccount, "sync_everything_long_term");
            syncEverything = (everything != null && Boolean.parseBoolean(everything))
                    || (everything == null && resources.getBoolean(R.bool.sync_everything_long_term));

            c.setUserData(androidAccount, "last_calendar_long_term_sync", Long.toString(System.currentTimeMillis()));
        }

        ProviderQueryRunner<Events> operationFactory = new ProviderQueryRunner<>(provider, Events.CONTENT_URI);
        new AccountScopedQueryRunner<>(androidAccount, operationFactory);

        h.a.a.g.m.b_2 merger = new h.a.a.g.m.b_2();
        merger.add(new h.a.a.g.a.b_2((h.a.n.l.b_2<String>) operation -> Log2.verbose("org.dmfs.caldav.syncadapter.SyncAdapter",
                "executing: " + operation), new EventIterable(provider, androidAccount))).commit(provider);

        try
        {
            start = Long.parseLong(timeRangeBackward);
        }
        catch (NumberFormatException e)
        {
            start = Long.parseLong(d.getString(R.string.sync_range_past_default));
        }

        try
        {
            end = Long.parseLong(timeRangeForward);
        }
        catch (NumberFormatException e)
        {
            end = Long.parseLong(d.getString(R.string.sync_range_future_default));
        }

        packageName = d.getPackageName();

        // get current date
        Time today = new Time("UTC");
        today.setToNow();

        // cut off time
        today.hour = today.minute = today.second = 0;

        Time startDate = new Time("UTC");
        startDate.set(today.toMillis(false) - start);

        Time endDate = new Time("UTC");
        endDate.set(today.toMillis(false) + end);

        // ignore sync window if necessary
        if (syncEverything)
        {
            Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "syncing entire calendar");
            endDate = startDate = null;
        }

        user = c.getUserData(androidAccount, "USER");

        // no (local) write access?
        readOnly = Boolean.parseBoolean(c.getUserData(androidAccount, "RO"))
                || Boolean.parseBoolean(getContext().getString(org.dmfs.carddav.lib.R.string.force_account_read_only))
                || new AuthorityReadOnly(androidAccount, authority).value(d);
        oneWaySync = Boolean.parseBoolean(c.getUserData(androidAccount, "SRO"));

        c.getUserData(androidAccount, "CONFLICTPOLICY");

        // try to decode certificate data
        String certificateData = c.getUserData(androidAccount, "CERT");
        X509Certificate certificate = null;
        if (certificateData != null)
        {
            try
            {
                X509Certificate decodedCertificate = org.dmfs.utils.StringUtils.decodeCertificate(certificateData);
                try
                {
                    // install certificate to the trust store
                    S trustStore = new S(getContext());
                    trustStore.a(decodedCertificate);
                    trustStore.a();

                    // erase certificate information
                    c.setUserData(androidAccount, "CERT", null);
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

        h.a.b.g_2 calendarManager = new h.a.b.g_2(d, androidAccount.name, androidAccount.type);

        boolean useCompatSyncMethod = Boolean.parseBoolean(c.getUserData(androidAccount, "use_compat_sync_method"));

        org.dmfs.android.syncutils.a_2 ignoredStore = new org.dmfs.android.syncutils.a_2(d, "ignored_", authority, androidAccount);

        KeyStore keystore = new S(d).b;

        if (r.r_2 == null || h.a.d.color.ColorProperties.CalendarProperties.calendarColor == null)
        {
            return true;
        }

        boolean success = true;
        boolean resyncRequired = false;

        URI pushTopicUri = null;
        Map<URI, org.dmfs.android.davpush.a.g_2> pushTransports = null;
        String authScheme = null;
        h.a.d.c.g_2 authState = null;

        for (h.a.b.g_2.a_2 info : calendarManager.c())
        {
            m_2 calendar = null;
            try
            {
                // mark local events that have no sync id as organized by the user
                ContentProviderClient calendarProvider = d.getContentResolver().acquireContentProviderClient(authority);
                QueryResult<Events> calendarRepository = new AccountScopedQueryResult<>(androidAccount, new AccountScopedSource<>(androidAccount, new ProviderQueryResult<Events>(Events.CONTENT_URI)));
                h.a.a.g.m.b_2 calendarMerger = new h.a.a.g.m.b_2();
                h.a.a.g.g.b_2 organizerData = new h.a.a.g.g.b_2<>("isOrganizer", "1");
                h.a.a.g.c.f_2 selection = new h.a.a.g.c.f_2<>(new Selection[] {
                        new j<>("calendar_id", info.a),
                        new h.a.a.g.c.m<>("_sync_id"),
                        new h.a.a.g.c.m<>("original_sync_id"),
                        new h.a.a.g.c.m<>("isOrganizer") });
                calendarMerger.add(new h.a.l.f_2(new h.a.a.g.b.c_2<>(calendarRepository, organizerData, selection))).commit(calendarProvider);

                if (!info.d)
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "skipping " + info.b);
                    continue;
                }

                boolean dirty = calendarManager.b(info.a) & !readOnly;

                if (upload && !dirty && !fullSync && !syncPending)
                {
                    Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "not performing upload sync for clean calendar " + info.f);
                    continue;
                }

                if (syncPending && (info.h == null || info.h.a(r.r_2) == null))
                {
                    Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "no pending opertaions to sync on " + info.f + ", skipping");
                    continue;
                }

                String calendarUri = info.b;
                String syncToken = info.c == null ? "" : info.c;

                if (calendarUri.startsWith("https://caldav.calendar.yahoo.com"))
                {
                    calendarUri = calendarUri.replaceAll("%25", "%");
                }

                Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "synctoken: " + syncToken);
                String msg = "Syncing calendar '" + info.f + "' with id " + info.a + " at " + calendarUri + " for " + user;
                Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", msg);

                boolean webcal = calendarUri.startsWith("webcal");

                if (!webcal)
                {
                    if (calendarUri.startsWith("caldav"))
                    {
                        calendar = new m_2("http" + calendarUri.substring(6), startDate, endDate);
                    }
                    else
                    {
                        calendar = new m_2(calendarUri, startDate, endDate);
                    }
                }
                else
                {
                    calendar = new org.dmfs.webcal.d_2(d, "http" + calendarUri.substring(6));
                }

                if (Boolean.parseBoolean(c.getUserData(androidAccount, "no_hostname_verification")) || certificate != null)
                {
                    calendar.a(new AllowAllHostnameVerifier());
                }

                String pushId = davPushService.a(androidAccount);
                if (pushId != null && pushEnabled)
                {
                    calendar.a(new org.dmfs.android.davpush.e.a_2(pushId));
                }

                calendar.a(carddavSettings.s() != null ? carddavSettings.s() : keystore);
                calendar.a(carddavSettings.s() != null || Boolean.parseBoolean(c.getUserData(androidAccount, "paranoid_tls")));
                calendar.c(pushEnabled);

                // webcal feeds are only authenticated if the account itself is a webcal account
                if (!webcal || (premadeUrl != null && premadeUrl.startsWith("webcal")))
                {
                    calendar.a(authHandler);
                    calendar.a(authHandler.a(), preEmptiveAuth);
                }

                calendar.a(b_2.a(d, androidAccount));
                calendar.a(ignoredStore);

                try
                {
                    calendar.a(Integer.parseInt(c.getUserData(androidAccount, "socket_timeout")));
                }
                catch (Exception e)
                {
                    try
                    {
                        calendar.a(Integer.parseInt(getContext().getString(R.string.default_socket_timeout)));
                    }
                    catch (Exception e1)
                    {
                        // keep the default socket timeout
                    }
                }

                if (!TextUtils.isEmpty(userAgent))
                {
                    calendar.b(userAgent, (a_2) null);
                }
                else
                {
                    calendar.b(d.getString(R.string.default_user_agent), new g_2(d));
                }

                if (!readOnly)
                {
                    calendar.d();
                }
                else
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "one-way-sync enabled - syncing read only");
                }

                if (certificate != null)
                {
                    calendar.a(certificate);
                }

                // determine the authentication scheme once and reuse it for all other calendars
                if (authScheme == null)
                {
                    if (calendar.j())
                    {
                        authScheme = calendar.e();
                        authState = calendar.o();
                    }
                    else
                    {
                        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "url check failed");
                        continue;
                    }
                }
                else
                {
                    calendar.a(authState);
                }

                if ("BASIC".equalsIgnoreCase(authScheme))
                {
                    calendar.b(true);
                }

                AbstractCalendarResource resource;
                boolean calendarReadOnly;
                try
                {
                    resource = calendar.l();
                    calendarReadOnly = !(resource instanceof org.dmfs.dav.resources.n)
                            || !(((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.all)
                                    || ((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.write)
                                    || ((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.write_content)
                                    || ((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.write_acl));

                    if (authScheme == null)
                    {
                        authScheme = calendar.e();
                        if (authScheme == null && calendarReadOnly && authHandler instanceof Password)
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "still not authenticated, enabling preemptive authentication");
                            // enable preemptive authentication and check again
                            calendar.b(true);
                            resource = calendar.l();
                            calendarReadOnly = !(resource instanceof org.dmfs.dav.resources.n)
                                    || !(((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.all)
                                            || ((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.write)
                                            || ((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.write_content)
                                            || ((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.write_acl));
                        }
                        authScheme = calendar.e();
                    }
                }
                catch (h.a.d.b.c_2 e)
                {
                    Log2.verbose("org.dmfs.caldav.syncadapter.SyncAdapter", "could not get calendar info", e);
                    continue;
                }

                // apply pending operations of the collection
                if (!info.b.startsWith("webcal") && info.h != null && info.h.a(r.r_2) != null)
                {
                    try
                    {
                        calendar.a(info.h.a(r.r_2));
                    }
                    catch (Exception e)
                    {
                        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "can't update calendar ", e);
                    }
                    calendarManager.a(info.a, (org.dmfs.android.authorityservices.model.PendingOperations) null);
                    calendarManager.b();
                }

                if (syncPending)
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "not continuing after syncing pending operations");
                    continue;
                }

                if (!resource.a(AbstractCalendarResource.a_2.VEVENT) && !resource.b(AbstractCalendarResource.a_2.VTIMEZONE))
                {
                    Log2.warn("org.dmfs.caldav.syncadapter.SyncAdapter", "calendar does not support VEVENT component");
                    continue;
                }

                String pushTopic = resource.x();
                if (pushTopic != null && resource instanceof CalDavCalendarResource)
                {
                    davPushService.a(pushTopic, Long.toString(info.a));
                    pushTransports = ((CalDavCalendarResource) resource).B();
                    pushTopicUri = ((CalDavCalendarResource) resource).A();
                }

                h.a.b.k changeSet;
                boolean usedSyncToken;

                if (resource.a(h.a.d.m.f_2.b_2.a) && !useCompatSyncMethod)
                {
                    // the server supports sync-collection
                    String remoteSyncToken = resource.r();
                    boolean syncTokenUnchanged = !TextUtils.isEmpty(remoteSyncToken) && remoteSyncToken.equals(syncToken);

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

                    if (syncTokenUnchanged)
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "no changes on remote collection, faking sync-collection for upload");
                        calendar.k();
                        changeSet = new h.a.b.k(calendarManager, info.a, null, null);
                    }
                    else
                    {
                        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "synctoken: " + syncToken);
                        changeSet = new h.a.b.k(calendarManager, info.a, null, null);
                        calendar.a(syncToken, false, false);
                        String newSyncToken = calendar.h();
                        if (!TextUtils.isEmpty(newSyncToken) && newSyncToken.equals(syncToken) && !dirty)
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "nothing to sync, collection not dirty & sync-token did not change");
                            continue;
                        }
                        resyncRequired |= calendar.s();
                    }
                    usedSyncToken = true;
                }
                else
                {
                    // compare the ctag
                    String ctag = resource.r();
                    boolean ctagUnchanged = !TextUtils.isEmpty(ctag) && ctag.length() > 2 && ctag.equals(syncToken);

                    if (ctagUnchanged && (readOnly || calendarReadOnly))
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "nothing to sync, ctag did not change & collection is read only");
                        continue;
                    }

                    if (ctagUnchanged && !dirty && !fullSync)
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "nothing to sync, collection not dirty & ctag did not change");
                        continue;
                    }

                    if (ctagUnchanged && upload && !fullSync)
                    {
                        Log2.info("org.dmfs.caldav.syncadapter.SyncAdapter", "no changes on remote collection, faking sync-collection");
                        calendar.k();
                        changeSet = new h.a.b.k(calendarManager, info.a, null, null);
                    }
                    else
                    {
                        calendar.a(null, false, useCompatSyncMethod || webcal);
                        if (!useCompatSyncMethod && !webcal && calendar.u())
                        {
                            changeSet = new h.a.b.k(calendarManager, info.a, startDate, endDate);
                        }
                        else
                        {
                            changeSet = new h.a.b.k(calendarManager, info.a, null, null);
                        }
                    }
                    usedSyncToken = false;
                }

                h.a.k.f_2 remoteCollection = new h.a.k.f_2(calendar);
                h.a.b.h_2 collectionProperties = new h.a.b.h_2(resource);
                collectionProperties.a(info.i);

                h.a.x.g_2 synchronator = new h.a.x.g_2(remoteCollection, changeSet, readOnly || calendarReadOnly, readOnly && oneWaySync,
                        collectionProperties);
                synchronator.a(200 / reduceSyncSet / 2);

                boolean sync = synchronator.a(new h.a.x.c_2(1), 3000);

                if (!a(androidAccount))
                {
                    Log2.error("org.dmfs.caldav.syncadapter.SyncAdapter", "account has been removed during sync, not committing changes");
                    return true;
                }

                synchronator.a();

                if (calendar.r())
                {
                    a();
                }

                // sync status should reflect sync-collection issues
                success &= sync;

                // use the latest sync token
                String newToken = usedSyncToken ? calendar.h() : resource.r();

                if (!TextUtils.isEmpty(newToken) && !newToken.equals(info.c) && sync)
                {
                    calendarManager.a(info.a, newToken, true);
                    calendarManager.b();
                }

                String syncColorAndName = c.getUserData(androidAccount, "sync_color_and_name");

                // update calendar colour and name
                if (sync && (syncColorAndName == null || Boolean.parseBoolean(syncColorAndName))
                        && !(resource instanceof WebCalResource && ((WebCalResource) resource).D()))
                {
                    Integer color = resource.v();
                    String displayName = resource.s();

                    if (color != null && color.intValue() != info.e)
                    {
                        calendarManager.a(info.a, color.intValue());
                    }

                    if (displayName != null && !displayName.equals(info.f))
                    {
                        calendarManager.a(info.a, displayName);
                    }
                }

                calendarManager.a(info.a, !calendarReadOnly);
                if (!info.g.equals(resource.w()))
                {
                    calendarManager.a(info.a, resource.w());
                }
                calendarManager.b();
            }
            catch (h.a.d.b.b_2 e)
            {
                Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", e.getMessage());
                calendarManager.b(info.a, false);
                calendarManager.b();
            }
            catch (h.a.d.b.c_2 e)
            {
                if (e.a == 403 || e.a == 410)
                {
                    // no access to or removed collection, stop syncing it
                    Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", e.getMessage());
                    calendarManager.b(info.a, false);
                    calendarManager.b();
                }
                else if (!info.b.startsWith("webcal"))
                {
                    throw e;
                }
            }
            finally
            {
                if (calendar != null)
                {
                    calendar.c();
                }
            }
            calendarManager.d();
        }

        ignoredStore.a();

        if (!a(androidAccount))
        {
            Log2.error("org.dmfs.caldav.syncadapter.SyncAdapter", "account has been removed during commit");
            return true;
        }

        if (pushTopicUri != null && pushEnabled)
        {
            davPushService.a(pushTransports, pushTopicUri, keystore,
                    !Boolean.parseBoolean(c.getUserData(androidAccount, "no_hostname_verification")) && certificate == null ? null
                            : new AllowAllHostnameVerifier(), new SyncServiceAuthenticationCallback(this, authHandler));
        }
        davPushService.a();

        // fullsync was successful -> disable flag
        c.setUserData(androidAccount, "FULLSYNC", "false");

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
    private void syncCalendars(e_2 carddavSettings, Account account, String authority, org.dmfs.android.authenticator.a.e_2 authHandler,
            String fakeUserAgent, boolean preemptiveAuth)
            throws IOException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        String premadeUrl = carddavSettings.r().toASCIIString();

        boolean readOnly = new AuthorityReadOnly(account, authority).value(d);

        Log2.debug("org.dmfs.caldav.syncadapter.SyncAdapter", "url " + premadeUrl);

        if (premadeUrl.startsWith("webcal"))
        {
            return;
        }

        m_2 cdcs = new m_2(getContext(), premadeUrl);

        try
        {
            cdcs.a(Integer.parseInt(c.getUserData(account, "socket_timeout")));
        }
        catch (Exception e)
        {
            try
            {
                cdcs.a(Integer.parseInt(getContext().getString(R.string.default_socket_timeout)));
            }
            catch (Exception e1)
            {
                // keep the default socket timeout
            }
        }

        if (!TextUtils.isEmpty(fakeUserAgent))
        {
            cdcs.b("iOS/5.0.1 (9A405) dataaccessd/1.0", (a_2) null);
        }
        else
        {
            cdcs.b(d.getString(R.string.default_user_agent), new g_2(d));
        }

        if (Boolean.parseBoolean(c.getUserData(account, "no_hostname_verification")))
        {
            cdcs.a(new AllowAllHostnameVerifier());
        }

        cdcs.a(carddavSettings.s() != null ? carddavSettings.s() : new S(d).b);

        cdcs.a(carddavSettings.s() != null || Boolean.parseBoolean(c.getUserData(account, "paranoid_tls")));

        cdcs.a(b_2.a(d, account));

        cdcs.a(authHandler);
        cdcs.a(authHandler.a(), preemptiveAuth);

        ContentProviderClient client = d.getContentResolver().acquireContentProviderClient(authority);

        c_2.instance();
        QueryResult<Calendars> calendarRepository = new AccountScopedQueryResult<>(account, new AccountQueryResult<>(account, new ProviderQueryResult<Calendars>(Calendars.CONTENT_URI)));

        try
        {
            List<AbstractCalendarResource> calendars = cdcs.e(URI.create(premadeUrl).getRawPath());

            if (calendars.isEmpty())
            {
                return;
            }

            Collections.sort(calendars, (lhs, rhs) -> lhs.t().compareTo(rhs.t()));

            // pair the local calendars with the remote collections that support events or time zones
            h.a.n.f.b.a_2<h.a.a.g.k_2<Calendars>, AbstractCalendarResource> calendarDiff = new h.a.n.f.b.a_2<>(
                    new h.a.a.g.i.f_2<>(new LabelledQueryRunner<>("_sync_id", calendarRepository.withClient(client)),
                            new h.a.a.g.d.e_2<>("_id", "_sync_id", "calendar_color", "ownerAccount", "name"), new h.a.a.g.c.g_2<>()),
                    new h.a.l.a.g_2<>(resource -> resource.a(AbstractCalendarResource.a_2.VEVENT)
                            || resource.b(AbstractCalendarResource.a_2.VTIMEZONE), new h.a.l.a.g_2<>(resource -> resource != null, calendars)),
                    (row, resource) -> ((String) row.values().getValue("_sync_id", syncId -> "http" + syncId.substring(6)).value())
                            .compareTo(resource.t().toString()));

            h.a.n.f.c.e_2 calendarOperations = new h.a.n.f.c.e_2<>(new h.a.n.d.a.a_2<>(
                    (row, resource) -> new h.a.a.g.b.g_2<>(row,
                            new h.a.a.g.g.c_2<>(new h.a.n.f.b.b_2(new h.a.n.f.d.a_2(new h.a.a.g.g_2[] {
                                    new h.a.a.g.g.b_2<>(Calendars.OWNER_ACCOUNT, ((CharSequence) new h.a.n.m.b.a_2<>(new h.a.n.i.c.c_2<>(org.dmfs.dav.resources.p::new,
                                            new h.a.n.i.d.b_2<>(resource.u())), () -> account.name).value()).toString()),
                                    new h.a.a.g.g.b_2<>(Calendars.NAME, resource.s()), new h.a.a.g.g.b_2<>(Calendars.CALENDAR_DISPLAY_NAME, resource.s()) }),
                                    new h.a.n.f.a.c_2(new h.a.l.f_2(new h.a.n.i.c.c_2((h.a.n.d.c_2<Integer, IntegerValueOperation>) color -> new IntegerValueOperation<>(Calendars.CALENDAR_COLOR, color), new h.a.n.i.d.b_2<>(resource.v()))))))),
                    h.a.a.g.b.d_2::new,
                    resource -> {
                        String syncId = resource.t().toString();
                        if (resource instanceof CalDavCalendarResource)
                        {
                            syncId = "caldav" + syncId.substring(4);
                        }
                        else if (resource instanceof WebCalResource)
                        {
                            syncId = "webcal" + syncId.substring(4);
                            ((WebCalResource) resource).b(d);
                        }

                        boolean calendarReadOnly = readOnly || !(resource instanceof org.dmfs.dav.resources.n)
                                || !(((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.all)
                                        || ((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.write)
                                        || ((org.dmfs.dav.resources.n) resource).a(org.dmfs.dav.resources.n.a_2.write_content));

                        int[] colors = AuthenticatorActivity.COLORS;

                        return new h.a.a.g.b.e_2<>(calendarRepository, new h.a.a.g.g.c_2<>(new h.a.a.g.g_2[] {
                                new h.a.a.g.g.b_2<>(Calendars.OWNER_ACCOUNT, ((CharSequence) new h.a.n.m.b.a_2<>(
                                        new h.a.n.i.c.c_2<>((h.a.n.d.c_2<k, org.dmfs.dav.resources.p>) org.dmfs.dav.resources.p::new, new h.a.n.i.d.b_2<>(resource.u())),
                                        (h.a.n.m.a_2) () -> account.name).value()).toString()),
                                new h.a.a.g.g.b_2<>(Calendars._SYNC_ID, syncId),
                                // read access or owner access
                                new IntegerValueOperation<>(Calendars.CALENDAR_ACCESS_LEVEL, calendarReadOnly ? 200 : 700),
                                new IntegerValueOperation<>(Calendars.VISIBLE, 1),
                                new IntegerValueOperation<>(Calendars.SYNC_EVENTS, 1),
                                // use the remote color or a random one
                                new IntegerValueOperation<>(Calendars.CALENDAR_COLOR, (Integer) new h.a.n.m.b.a_2<>(new h.a.n.i.d.b_2<>(resource.v()),
                                        (Integer) colors[(int) (Math.random() * colors.length)]).value()),
                                new h.a.a.g.g.b_2<>(Calendars.NAME, resource.s()), new h.a.a.g.g.b_2<>(Calendars.CALENDAR_DISPLAY_NAME, resource.s()) }));
                    }), calendarDiff);

            new h.a.a.g.m.b_2().add(calendarOperations).commit(client);

            // set time of last sync
            c.setUserData(account, "last_calendar_collection_sync", Long.toString(System.currentTimeMillis()));
        }
        catch (Exception e)
        {
            Log2.debug("CalDAVSyncAdapter", "error while syncing calendars", e);
            return;
        }

        // already synced collections should be sync-able locally
        ContentResolver.setIsSyncable(account, authority, 1);
    }
}

/*
 * Synchronises the task lists of an account's CalDAV service with the local task store, and then
 * synchronises the tasks in each list. performSyncWork is the entry point: it reads the account's
 * settings from AccountManager user data, runs syncCollections when asked to, when initialising,
 * or when the last collection pass is more than a day old, and then goes through every local list.
 * For each list it builds and configures a CalDavSync object, checks the auth scheme and write
 * privileges, chooses sync-collection or CTag comparison, and hands the result to a Synchronator.
 * Both methods share state through user data keys such as last_tasks_collection_sync and
 * sync_color_and_name. Within one run, the auth scheme name and push endpoint details carry over
 * from list to list, and the last push endpoint found is subscribed once every list has been
 * handled.
 */
package org.dmfs.caldav.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import api.model.account.services.AuthorityService;

import calendar.sync.VCalendarSource;
import caldav.ContextTokenResolver;
import caldav.CalDavSync;
import caldav.TrustStore;
import caldav.error.DavResponseException;
import caldav.error.DavServerException;
import app.dav.props.DavProperties;
import app.dav.sync.SyncProperties;
import h.a.l.a.FilteredIterable;
import app.dav.filter.criteria.ResourceFilter;
import app.sync.log.Log2;
import app.calendar.entity.CalendarResourceHolder;
import app.sync.BaseSyncAdapter;
import app.visit.Synchronator;
import app.visit.OffsetHandler;

import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.auth.BasicAuthHandler;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.davpush.client.PushClient;
import org.dmfs.android.davpush.client.TransportSettings;
import org.dmfs.android.davpush.interceptors.ClientIdInterceptor;
import org.dmfs.android.syncutils.SyncResourceStore;
import org.dmfs.caldav.lib.CalendarColors;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.carddav.ProxySettings;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dav.resources.Acl;
import org.dmfs.dav.resources.CalDavCalendarResource;
import org.dmfs.norvavo.icalendar.CalendarAssets;
import org.dmfs.tasks.TaskListStore;
import org.dmfs.tasks.TaskSyncState;
import org.dmfs.utils.AuthorityReadOnly;
import org.dmfs.utils.StringUtils;
import org.dmfs.webcal.WebCalResource2;
import org.dmfs.webcal.WebCalResource;

/**
 * Overrides the base adapter's sync work method and keeps no per-run state in fields, so each call
 * rebuilds everything it needs from user data, string resources and the task store.
 */
public class TaskSyncAdapter extends BaseSyncAdapter
{
    /**
     * Sets the upper bound behind the Synchronator batch size, which is computed as maxSyncSetSize
     * / factor / 2. On API 14 and later with no reduction that gives 200 / 1 / 2 = 100 entries per
     * batch; a factor of 4 gives 25.
     */
    private static final int maxSyncSetSize = Build.VERSION.SDK_INT >= 14 ? 200 : 120;


    /**
     * Used for string resources and for building the task store, trust store, push client and sync
     * objects.
     */
    private final Context context;

    /**
     * The source of every per-account setting, all of which are read as strings and parsed where
     * they are used.
     */
    private final AccountManager accountManager;


    /**
     * The autoInitialize argument is not passed on; the base constructor always receives false.
     */
    public TaskSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, false);
        this.context = context;
        // Reads the inherited account manager after super() has run, so this field holds whatever
        // value the base constructor left there.
        this.accountManager = mAccountManager;
    }


    /**
     * Discovers the collections under the service URL and mirrors them into the task store. It
     * adds lists for new collections, updates the names and colours of existing lists, and deletes
     * local lists the server no longer reports. Setup errors before discovery propagate to the
     * caller. Any error after that ends the method quietly, without touching the timestamp or the
     * syncable flag.
     */
    private void syncCollections(AuthorityService accountService, Account account, String authority, HttpAuthHandler authHandler, String fakeUserAgent, boolean preemptiveAuth)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        // Uses the ASCII form so the string stays valid for URI.create below.
        String url = accountService.getServiceUri().toASCIIString();

        new AuthorityReadOnly(account, authority).value(context).booleanValue();
        Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "url " + url);
        // Returns before setIsSyncable, so a webcal service leaves the authority's syncable state
        // as it was.
        if (url.startsWith("webcal"))
        {
            return;
        }

        CalDavSync calDavSync = new CalDavSync(getContext(), url);
        try
        {
            // When socket_timeout is missing, Integer.parseInt(null) throws. The value then falls
            // back to the default string resource, and if that also fails to parse, the CalDavSync
            // default stays in place.
            calDavSync.setSocketTimeout(Integer.parseInt(accountManager.getUserData(account, "socket_timeout")));
        }
        catch (Exception e)
        {
            try
            {
                calDavSync.setSocketTimeout(Integer.parseInt(getContext().getString(StringResources.default_socket_timeout)));
            }
            catch (Exception e2)
            {
                // ignore
            }
        }

        // Only the default user agent is paired with a ContextTokenResolver; a custom agent from
        // the account is passed without one.
        if (!TextUtils.isEmpty(fakeUserAgent))
        {
            calDavSync.setUserAgent(fakeUserAgent, null);
        }
        else
        {
            calDavSync.setUserAgent(context.getString(StringResources.default_user_agent), new ContextTokenResolver(context));
        }
        // Boolean.parseBoolean returns false for null or for any text other than "true" in any
        // case. The verifier is therefore replaced only when the setting is explicitly true.
        if (Boolean.parseBoolean(accountManager.getUserData(account, "no_hostname_verification")))
        {
            calDavSync.setHostnameVerifier(new AllowAllHostnameVerifier());
        }
        // An account-level trust store wins over the app-wide one, and having one also forces
        // strict SSL. Without it, strict SSL depends only on the paranoid_tls setting.
        calDavSync.setTrustStore(accountService.getTrustStore() != null ? accountService.getTrustStore() : new TrustStore(context).keyStore);
        calDavSync.setStrictSsl(accountService.getTrustStore() != null || Boolean.parseBoolean(accountManager.getUserData(account, "paranoid_tls")));
        calDavSync.setProxy(ProxySettings.resolveProxy(context, account));
        calDavSync.configure(authHandler);
        // Both calls take their settings from the same authHandler; preemptiveAuth comes from the
        // PREEMPTIVEAUTH user data.
        calDavSync.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), preemptiveAuth);

        List<AbstractCalendarResource> remoteCalendars;
        TaskListStore taskListStore;
        Map<String, TaskListStore.ListRecord> localCalendarUrls;
        // Starts with every local list. Each list matched to a remote collection is removed, and
        // whatever is left is deleted after the loop.
        List<TaskListStore.ListRecord> noMoreRemote;// the lists we have locally but which no longer exist remote
        try
        {
            // Discovery starts from the raw path of the service URL. An empty result returns
            // early, so a server that reports nothing never causes local lists to be deleted, and
            // the timestamp stays unchanged.
            remoteCalendars = calDavSync.discoverCalendars(URI.create(url).getRawPath());
            if (remoteCalendars.isEmpty())
            {
                return;
            }
            taskListStore = new TaskListStore(context, account.name, account.type, authority);
            TaskListStore.ListRecord[] localCalendars = taskListStore.getLists();
            // Keys are stored list URLs. If two local lists share a URL, the later one replaces
            // the earlier one in the map, so only the later one can be matched. The earlier one
            // stays in noMoreRemote and is deleted.
            localCalendarUrls = new HashMap<String, TaskListStore.ListRecord>();
            noMoreRemote = new ArrayList<TaskListStore.ListRecord>(20);
            for (TaskListStore.ListRecord calendar : localCalendars)
            {
                localCalendarUrls.put(calendar.url, calendar);
                noMoreRemote.add(calendar);
            }

            // Picks a random start in the palette. With 10 colours and Math.random() = 0.73 the
            // start is index 7, and later lists without a colour take 8, 9, 0 and so on.
            int colorIndex = (int) (Math.random() * CalendarColors.PALETTE.length);

            // add new lists on the server
            for (final AbstractCalendarResource remoteCalendar : new FilteredIterable<AbstractCalendarResource>(new ResourceFilter<AbstractCalendarResource>(),
                    remoteCalendars))
            {
                // set options
                String calendarUrl = remoteCalendar.getUri().toString();

                if (remoteCalendar instanceof CalDavCalendarResource)
                {
                    // to be able to identify caldav calendars, prefix them with "caldav"(instead of http)
                    calendarUrl = "caldav" + calendarUrl.substring(4);
                }
                else if (remoteCalendar instanceof WebCalResource)
                {
                    // webcal subscriptions are not handled here
                    continue;
                }

                // A local list may be stored under either the prefixed form or the plain server
                // URL, so both keys are checked and removed from the map.
                if (localCalendarUrls.containsKey(calendarUrl) || localCalendarUrls.containsKey(remoteCalendar.getUri().toString()))
                {
                    // this calendar already exists, so check if there are updates
                    TaskListStore.ListRecord localList = localCalendarUrls.remove(calendarUrl);
                    if (localList == null)
                    {
                        localList = localCalendarUrls.remove(remoteCalendar.getUri().toString());
                    }
                    if (localList == null)
                    {
                        continue;
                    }
                    // Keeps the matched list out of the delete pass, even when the colour and name
                    // updates below are skipped.
                    noMoreRemote.remove(localList); // collection still exists

                    // An absent setting means names and colours are synced. Any stored value other
                    // than "true" turns syncing off.
                    String sync_color_and_name_pref = accountManager.getUserData(account, "sync_color_and_name");
                    if (sync_color_and_name_pref != null && !Boolean.parseBoolean(sync_color_and_name_pref))
                    {
                        // we should not sync names and colors, skip
                        continue;
                    }

                    if (remoteCalendar instanceof WebCalResource && ((WebCalResource) remoteCalendar).hasFixedProperties())
                    {
                        // this is a webcal which does not sync colors and names, skip it
                        continue;
                    }

                    // Check if the collection properties have changed
                    Integer newColor = remoteCalendar.getColor();
                    String newName = remoteCalendar.getDisplayName();

                    // Only non-null remote values overwrite local ones, so a server without a
                    // colour or display name leaves the local values alone.
                    if (newColor != null && localList.color != newColor)
                    {
                        taskListStore.setListColor(localList.id, newColor);
                    }

                    if (newName != null && !newName.equals(localList.name))
                    {
                        taskListStore.setListName(localList.id, newName);
                    }
                    continue;
                }

                // Collections that neither support VTODO nor contain VTIMEZONE are never inserted,
                // and because they were never local they are never deleted either.
                if (remoteCalendar.supportsComponent(AbstractCalendarResource.ComponentType.VTODO)
                        || remoteCalendar.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE))
                {
                    // lists are valid for todos and time zones
                    Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "adding task list " + calendarUrl);
                    // add new list
                    int color;
                    if (remoteCalendar.getColor() != null)
                    {
                        color = remoteCalendar.getColor();
                    }
                    else
                    {
                        // Advances through the palette and wraps with the modulo. With 10 colours,
                        // index 9 is followed by 0.
                        color = CalendarColors.PALETTE[colorIndex];
                        colorIndex++;
                        colorIndex %= CalendarColors.PALETTE.length;
                    }
                    // CalDAV collections are stored under their prefixed URL, which is how later
                    // runs and performSyncWork recognise them.
                    taskListStore.insertList(remoteCalendar.getDisplayName(), calendarUrl, color, true);
                }
            }

            // remove local lists which have been removed remotely
            for (TaskListStore.ListRecord list : noMoreRemote)
            {
                // Deletion comes after the insert loop, so a list that matched any remote
                // collection has already been taken out of noMoreRemote.
                taskListStore.deleteList(list.id);
            }

            taskListStore.applyBatches();
            // Written only after applyBatches returns. A failure before this point leaves the old
            // timestamp, so performSyncWork's daily check tries collection discovery again on the
            // next run.
            accountManager.setUserData(account, "last_tasks_collection_sync", Long.toString(System.currentTimeMillis()));
        }
        catch (Exception e)
        {
            // give up on any error
            return;
        }

        // Reached only after a full discovery pass. On initialisation, performSyncWork reads this
        // flag to decide whether to turn on automatic sync.
        ContentResolver.setIsSyncable(account, authority, 1);
    }


    /**
     * Returns true for runs that end early on purpose, such as having no caldav service, missing
     * permissions, a collection-only request or a removed account. Otherwise it returns success &&
     * !syncErrors. A DavServerException, or a DavResponseException with status 403 or 410, only
     * hides the list. Other exceptions close the shared store and push client and then propagate.
     */
    @Override
    public boolean performSyncWork(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult,
            HttpAuthHandler authHandler) throws Exception
    {

        AuthorityService accountService;
        PushClient pushClient;

        try
        {
            // A missing caldav service marks the authority as not syncable and reports the run as
            // handled, so this adapter does not keep retrying it.
            accountService = fetchAccountService(account, "caldav");
        }
        catch (NoSuchElementException e)
        {
            Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "no caldav");
            ContentResolver.setIsSyncable(account, authority, 0);
            return true;
        }

        if (!hasPermissions(authority))
        {
            return true;
        }

        for (String key : extras.keySet())
        {
        }

        boolean enablePush = false;
        String serializedEnablePush = accountManager.getUserData(account, "enable_push");
        // An explicit setting always wins: "false" disables push even if the default resource says
        // true. The default is used only when no value is stored.
        if (Boolean.parseBoolean(serializedEnablePush) || (serializedEnablePush == null && Boolean.parseBoolean(context.getString(StringResources.default_enable_push))))
        {
            enablePush = true;
        }

        pushClient = new PushClient(this.context, account, authority);
        pushClient.setExpiration(604800);

        String certificate = accountManager.getUserData(account, "CERT");
        // The decoded certificate is added as trusted to each per-list CalDavSync below.
        X509Certificate x509Certificate = certificate != null ? StringUtils.decodeCertificate(certificate) : null;
        String fakeUserAgent = accountManager.getUserData(account, "fake_user_agent");
        boolean preemptiveAuth = Boolean.parseBoolean(accountManager.getUserData(account, "PREEMPTIVEAUTH"));
        String username = accountManager.getUserData(account, "USER");
        // The account's URL setting, read here and consulted only for webcal lists when deciding
        // whether to configure authentication.
        String collectionChecked = accountManager.getUserData(account, "URL");
        // In pending-operations mode, each list only has its queued property update sent to the
        // server, and then the list is skipped before any entries are synced.
        boolean needSysnc = extras.getBoolean("org.dmfs.SYNC_PENDING_OPERATIONS", false);
        boolean isCollectionSync = extras.getBoolean("org.dmfs.SYNC_COLLECTIONS", false);

        // A collection-only request returns straight after discovery. An initialisation request
        // goes on to sync tasks as well.
        if (isCollectionSync || extras.getBoolean("initialize", false))
        {
            // sync collections
            syncCollections(accountService, account, authority, authHandler, fakeUserAgent, preemptiveAuth);
            // always sync calendar collection auto on initialization
            if (extras.getBoolean("initialize", false))
            {
                // Automatic sync is switched on only if syncCollections reached setIsSyncable(…,
                // 1); if discovery failed or found nothing, the flag decides against it.
                ContentResolver.setSyncAutomatically(account, authority, ContentResolver.getIsSyncable(account, authority) == 1);
            }
            if (isCollectionSync)
            {
                pushClient.unbind();
                return true;
            }
        }

        String lastSyncCollectionTime = accountManager.getUserData(account, "last_tasks_collection_sync");

        // check how long ago this account was sync'd and sync collections at least once/day
        if (lastSyncCollectionTime == null || !TextUtils.isDigitsOnly(lastSyncCollectionTime)
                || Long.parseLong(lastSyncCollectionTime) + 1 * 24 * 60 * 60 * 1000l < System.currentTimeMillis())
        {
            // sync collections, if they haven't been synced at all or at least once / day
            Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "syncing collections");
            syncCollections(accountService, account, authority, authHandler, fakeUserAgent, preemptiveAuth);
        }

        Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", StringUtils.joinWith(", ", extras.keySet()));

        boolean isUpload = extras.getBoolean("upload", false);
        Log2.verbose("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "is Upload: " + isUpload);

        // get app preferences
        context.getSharedPreferences(context.getApplicationContext().getPackageName() + "_preferences", 0);

        CalendarAssets.setContext(context);
        Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "syncing tasks");
        // Read-only applies if the RO setting, the forcing resource or the authority's own
        // read-only flag says so. It blocks enableWriteAccess and causes dirty flags to be ignored
        // below.
        final boolean force_accounts_read_only = Boolean.parseBoolean(accountManager.getUserData(account, "RO")) || Boolean.parseBoolean(
                getContext().getString(StringResourceIds.force_account_read_only)) || new AuthorityReadOnly(account, authority).value(context);
        // SRO matters only together with forced read-only, where it sets serverReadOnlySync for
        // the Synchronator.
        final boolean sync_only_server_read_only_url = Boolean.parseBoolean(accountManager.getUserData(account, "SRO"));
        accountManager.getUserData(account, "CONFLICTPOLICY");
        // getInt returns 0 when the extra is absent, which is treated as factor 1. Large values
        // are capped at maxSyncSetSize / 2, for example 150 becomes 100 on API 14 and later,
        // giving a batch size of 200 / 100 / 2 = 1.
        int reducedSyncSetFactor = extras.getInt("org.dmfs.syncadapter.REDUCESYNCSET");
        if (reducedSyncSetFactor == 0)
        {
            // no reduction
            reducedSyncSetFactor = 1;
        }
        else if (reducedSyncSetFactor * 2 > maxSyncSetSize)
        {
            // ensure minimum sync set
            reducedSyncSetFactor = maxSyncSetSize / 2;
        }

        if (reducedSyncSetFactor > 1)
        {
            Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "reducing sync set by factor " + reducedSyncSetFactor);
        }

        // Lists are read after any collection pass above, so the loop works on the state that pass
        // left behind.
        TaskListStore taskListStore = new TaskListStore(context, account.name, account.type, authority);
        boolean useCompatSyncMethod = Boolean.parseBoolean(accountManager.getUserData(account, "use_compat_sync_method"));

        // A single resource store is shared by every per-list sync object; it is closed before
        // each return or rethrow inside the loop, and once after the loop.
        SyncResourceStore syncResourceStore = new SyncResourceStore(context, "ignored_", authority, account);

        // Loaded once and reused as the fallback trust store for every list and for the final push
        // subscription.
        KeyStore trustStore = new TrustStore(context).keyStore;

        TaskListStore.ListRecord[] lists = taskListStore.getLists();
        // These values carry over between lists. Each CalDAV list with a push topic overwrites the
        // push URI and transports, so the last such list decides the final subscription.
        URI eventCollectionUrl = null;
        Map<URI, TransportSettings> transportParams = null;
        // Despite its name, this holds the server's auth scheme name. Once it is set, later lists
        // skip the throttle check and reuse the scheme.
        String collectionCTag = null;

        // success is ANDed over every list that reaches the Synchronator, and syncErrors is ORed
        // over sync-collection runs.
        boolean success = true;
        boolean syncErrors = false;

        for (TaskListStore.ListRecord list : lists)
        {
            CalDavSync calDavSync = null;
            try
            {
                if (!list.syncEnabled)
                {
                    // inactive list, skip
                    Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "skipping " + list.url);
                    continue;
                }

                // Local changes in a forced read-only account are ignored, so they never cause an
                // upload.
                boolean isDirtyCollection = list.dirty && !force_accounts_read_only;
                String collectionUrl = list.url;
                // Holds the stored sync token, or "" when there is none, so a list that has never
                // synced never matches the server's token.
                String iconUri = list.syncToken == null ? "" : list.syncToken;

                if (collectionUrl.startsWith("https://caldav.calendar.yahoo.com"))
                {
                    // undo the double encoding of '%' in yahoo URLs
                    collectionUrl = collectionUrl.replaceAll("%25", "%");
                }

                // In pending mode, lists without a queued propertyupdate are skipped before any
                // network setup.
                if (needSysnc && (list.pendingOperations == null || list.pendingOperations.get(DavProperties.propertyupdateProp) == null))
                {
                    // there are no pending operations, skip this collection
                    Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "no pending opertaions to sync on " + list.name + ", skipping");
                    continue;
                }

                Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "Syncing " + collectionUrl + " " + username);
                if (collectionUrl.startsWith("webcal"))
                {
                    calDavSync = new WebCalResource2(context, "http" + collectionUrl.substring(6));
                }
                else
                {
                    if (collectionUrl.startsWith("caldav"))
                    {
                        collectionUrl = "http" + collectionUrl.substring(6);
                    }
                    calDavSync = new CalDavSync(collectionUrl);
                }

                if (Boolean.parseBoolean(accountManager.getUserData(account, "no_hostname_verification")))
                {
                    calDavSync.setHostnameVerifier(new AllowAllHostnameVerifier());
                }

                // register for push
                String pushClientId = pushClient.getRegistrationId(account);
                // The registration id is attached to requests only when push is enabled;
                // setDavPushEnabled is passed the flag either way.
                if (pushClientId != null && enablePush)
                {
                    calDavSync.addRequestInterceptor(new ClientIdInterceptor(pushClientId));
                }

                calDavSync.setDavPushEnabled(enablePush);

                calDavSync.setTrustStore(accountService.getTrustStore() != null ? accountService.getTrustStore() : trustStore);
                calDavSync.setStrictSsl(accountService.getTrustStore() != null || Boolean.parseBoolean(accountManager.getUserData(account, "paranoid_tls")));
                // Authentication is configured for every non-webcal list, and for webcal lists
                // only when the account's own URL is also webcal.
                if (!collectionUrl.startsWith("webcal") || collectionChecked.startsWith("webcal"))
                {
                    calDavSync.configure(authHandler);
                    calDavSync.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), preemptiveAuth);
                }
                calDavSync.setProxy(ProxySettings.resolveProxy(context, account));
                calDavSync.setSyncResourceStore(syncResourceStore);

                // Uses the same timeout fallback as syncCollections: the user setting first, then
                // the default resource, then the CalDavSync default.
                try
                {
                    calDavSync.setSocketTimeout(Integer.parseInt(accountManager.getUserData(account, "socket_timeout")));
                }
                catch (Exception e)
                {
                    try
                    {
                        calDavSync.setSocketTimeout(Integer.parseInt(getContext().getString(StringResources.default_socket_timeout)));
                    }
                    catch (Exception e2)
                    {
                        // ignore
                    }
                }

                if (!TextUtils.isEmpty(fakeUserAgent))
                {
                    calDavSync.setUserAgent(fakeUserAgent, null);
                }
                else
                {
                    calDavSync.setUserAgent(context.getString(StringResources.default_user_agent), new ContextTokenResolver(context));
                }

                if (!force_accounts_read_only)
                {
                    calDavSync.enableWriteAccess();
                }
                else
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "one-way-sync enabled - syncing read only");
                }

                if (x509Certificate != null)
                {
                    calDavSync.addTrustedCertificate(x509Certificate);
                }

                // do a quick check on the server to find out which auth scheme it requires
                if (collectionCTag == null)
                {
                    // A failed check skips this list only. collectionCTag stays null, so the next
                    // list runs the check again.
                    if (calDavSync.throttle())
                    {
                        collectionCTag = calDavSync.getAuthSchemeName();
                    }
                    else
                    {
                        Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "url check failed");
                        continue;
                    }
                }

                // A server reporting BASIC gets preemptive auth no matter what the PREEMPTIVEAUTH
                // setting says.
                if ("BASIC".equalsIgnoreCase(collectionCTag))
                {
                    // use preemptive authentication if required by the server
                    calDavSync.setPreemptiveAuth(true);
                }

                AbstractCalendarResource calendarResource;
                boolean readOnlyCollection;
                try
                {
                    calendarResource = calDavSync.fetchCalendarResource();
                    // the collection is read only unless the server grants write privileges
                    readOnlyCollection = !(calendarResource instanceof Acl)
                            || !((Acl) calendarResource).hasPrivilege(Acl.Privilege.all)
                            && !(((Acl) calendarResource).hasPrivilege(Acl.Privilege.write)
                            || ((Acl) calendarResource).hasPrivilege(Acl.Privilege.write_content)
                            || ((Acl) calendarResource).hasPrivilege(Acl.Privilege.write_acl));

                    // This is still null only if the throttle step returned a null scheme. If the
                    // result then looks read-only under a basic handler, the fetch is retried with
                    // preemptive auth and the privileges are recomputed.
                    if (collectionCTag == null)
                    {
                        collectionCTag = calDavSync.getAuthSchemeName();
                        if (collectionCTag == null && readOnlyCollection)
                        {
                            if (authHandler instanceof BasicAuthHandler)
                            {
                                Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter",
                                        "still not authenticated, enabling preemptive authentication");
                                calDavSync.setPreemptiveAuth(true);
                                calendarResource = calDavSync.fetchCalendarResource();
                                readOnlyCollection = !(calendarResource instanceof Acl)
                                        || !((Acl) calendarResource).hasPrivilege(Acl.Privilege.all)
                                        && !(((Acl) calendarResource).hasPrivilege(Acl.Privilege.write)
                                        || ((Acl) calendarResource).hasPrivilege(Acl.Privilege.write_content)
                                        || ((Acl) calendarResource).hasPrivilege(Acl.Privilege.write_acl));
                            }
                        }
                        collectionCTag = calDavSync.getAuthSchemeName();
                    }
                }
                catch (DavResponseException e)
                {
                    Log2.verbose("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "could not get calendar info", e);
                    // Skipped lists never reach clearChanged.
                    continue;
                }

                // The property patch runs in both modes. Pending operations are cleared only if
                // the patch succeeds; a failure is logged and the list continues.
                if (list.pendingOperations != null && list.pendingOperations.get(DavProperties.propertyupdateProp) != null)
                {
                    try
                    {
                        calDavSync.patchProperties(list.pendingOperations.get(DavProperties.propertyupdateProp));
                        taskListStore.setPendingOperations(list.id, null);
                        taskListStore.applyBatches();
                    }
                    catch (Exception e)
                    {
                        Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "can't update calendar ", e);
                    }
                }

                TaskSyncState syncState;
                boolean useSyncToken;
                if (!needSysnc)
                {
                    // check support for VTODO component
                    if (!calendarResource.supportsComponent(AbstractCalendarResource.ComponentType.VTODO)
                            && !calendarResource.hasComponent(AbstractCalendarResource.ComponentType.VTIMEZONE))
                    {
                        Log2.warn("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "calendar does not support VTODO component");
                        continue;
                    }
                    String newCTag = calendarResource.getPushTopic();
                    // Only CalDAV resources subscribe with the list id and provide the transports
                    // and URI used for the final push subscription.
                    if (newCTag != null && calendarResource instanceof CalDavCalendarResource)
                    {
                        pushClient.subscribe(newCTag, Long.toString(list.id));
                        transportParams = ((CalDavCalendarResource) calendarResource).getPushTransports();
                        eventCollectionUrl = ((CalDavCalendarResource) calendarResource).getPushUri();
                    }
                    syncState = new TaskSyncState(taskListStore, list.id);

                    if (calendarResource.supportsReport(SyncProperties.SyncCollectionNames.syncCollectionName) && !useCompatSyncMethod)
                    {
                        // use "real" synchronization
                        String newSyncToken = calendarResource.getSyncToken();
                        // With stored token "t1": if the server also reports "t1", a read-only
                        // list is skipped, a clean writable list is skipped, and a dirty writable
                        // list gets a fake report so local changes upload without a remote fetch.
                        // A server token of "t2" runs a real sync-collection starting from "t1".
                        if (!TextUtils.isEmpty(newSyncToken) && newSyncToken.equals(iconUri) && (force_accounts_read_only || readOnlyCollection))
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter",
                                    "nothing to sync, sync-token did not change & collection is read only");
                            continue;
                        }
                        if (!TextUtils.isEmpty(newSyncToken) && newSyncToken.equals(iconUri) && !isDirtyCollection)
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "nothing to sync, collection not dirty & sync-token did not change");
                            continue;
                        }
                        if (!TextUtils.isEmpty(newSyncToken) && newSyncToken.equals(iconUri))
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter",
                                    "no changes on remote collection, faking sync-collection for upload");
                            calDavSync.fakeSyncCollection();
                        }
                        else
                        {
                            Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "synctoken: " + iconUri);
                            calDavSync.syncCollection(iconUri, true, false);
                            // The token after the report is compared again, because the report can
                            // show no change even when the property token differed.
                            String syncedToken = calDavSync.getSyncToken();
                            if (!TextUtils.isEmpty(syncedToken) && syncedToken.equals(iconUri) && !isDirtyCollection)
                            {
                                Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter",
                                        "nothing to sync, collection not dirty & sync-token did not change");
                                continue;
                            }
                            syncErrors |= calDavSync.hasSyncErrors();
                        }
                        useSyncToken = true;
                    }
                    else
                    {
                        // use the CTag approach
                        String newSyncToken = calendarResource.getSyncToken();
                        // Tokens of two characters or fewer never count as unchanged, so a CTag
                        // such as "12" always leads to a full sync. An unchanged CTag on a dirty
                        // list is faked only for upload runs; otherwise the full collection is
                        // fetched.
                        if (!TextUtils.isEmpty(newSyncToken) && newSyncToken.length() > 2 && newSyncToken.equals(iconUri)
                                && (force_accounts_read_only || readOnlyCollection))
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "nothing to sync, ctag did not change & collection is read only");
                            continue;
                        }
                        if (!TextUtils.isEmpty(newSyncToken) && newSyncToken.length() > 2 && newSyncToken.equals(iconUri) && !isDirtyCollection)
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "nothing to sync, collection not dirty & ctag did not change");
                            continue;
                        }
                        if (!TextUtils.isEmpty(newSyncToken) && newSyncToken.length() > 2 && newSyncToken.equals(iconUri) && isUpload)
                        {
                            Log2.info("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "no changes on remote collection, faking sync-collection");
                            calDavSync.fakeSyncCollection();
                        }
                        else
                        {
                            calDavSync.syncCollection(null, true, useCompatSyncMethod);
                        }
                        useSyncToken = false;
                    }
                }
                else
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "not continuing after syncing pending operations");
                    continue;
                }

                VCalendarSource remoteCollection = new VCalendarSource(calDavSync);
                // serverReadOnlySync needs both forced read-only and SRO. readOnlySync also
                // becomes true when the server denies write privileges.
                boolean readOnlySync = force_accounts_read_only || readOnlyCollection;
                boolean serverReadOnlySync = force_accounts_read_only && sync_only_server_read_only_url;
                CalendarResourceHolder resourceInfo = new CalendarResourceHolder(calendarResource);
                Synchronator syncer = new Synchronator(remoteCollection, syncState, readOnlySync, serverReadOnlySync, resourceInfo);
                // Batch size is maxSyncSetSize / reducedSyncSetFactor / 2, using integer division.
                syncer.setBatchSize(maxSyncSetSize / reducedSyncSetFactor / 2);
                boolean synced = syncer.syncWithLimit(new OffsetHandler(1), 3000);
                // The account is checked between syncWithLimit and runSync. If it has gone,
                // runSync is never called and the run ends with true after the shared store and
                // push client are closed.
                if (!hasAccount(account))
                {
                    Log2.error("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "account has been removed during sync, not committing changes");
                    syncResourceStore.close();
                    pushClient.unbind();
                    return true;
                }
                syncer.runSync();
                // An unauthorised response flags a resync, but the list's results below are still
                // stored.
                if (calDavSync.isUnauthorized())
                {
                    markResyncNeeded();
                }
                success &= synced;

                // Sync-collection runs take the token returned by the report, and CTag runs take
                // the resource's token. It is saved only when the sync succeeded and the token
                // differs, so a failed run repeats from the old token.
                String newSyncToken = useSyncToken ? calDavSync.getSyncToken() : calendarResource.getSyncToken();
                if (!TextUtils.isEmpty(newSyncToken) && !newSyncToken.equals(list.syncToken) && synced)
                {
                    taskListStore.setSyncToken(list.id, newSyncToken, true);
                    taskListStore.applyBatches();
                }

                String sync_color_and_name_pref = accountManager.getUserData(account, "sync_color_and_name");
                // Follows the same colour and name rule as syncCollections, and applies only after
                // a successful sync.
                if (synced && (sync_color_and_name_pref == null || Boolean.parseBoolean(sync_color_and_name_pref)))
                {
                    Integer newColor = calendarResource.getColor();
                    String newName = calendarResource.getDisplayName();
                    if (newColor != null && newColor != list.color)
                    {
                        taskListStore.setListColor(list.id, newColor);
                    }
                    if (newName != null && !newName.equals(list.name))
                    {
                        taskListStore.setListName(list.id, newName);
                    }
                }
                // The writable flag follows server privileges only, not the forced read-only
                // settings.
                taskListStore.setWritable(list.id, !readOnlyCollection);
                taskListStore.applyBatches();
            }
            catch (DavResponseException e)
            {
                // Status 403 or 410 hides the list and lets the loop continue. Any other status on
                // a non-webcal list aborts the run; on a webcal list it is swallowed.
                if (e.statusCode == 403 || e.statusCode == 410)
                {
                    Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", e.getMessage());
                    taskListStore.setListVisible(list.id, false);
                    taskListStore.applyBatches();
                }
                else if (!list.url.startsWith("webcal"))
                {
                    syncResourceStore.close();
                    pushClient.unbind();
                    throw e;
                }
            }
            catch (DavServerException e)
            {
                Log2.debug("org.dmfs.caldav.syncadapter.TaskSyncAdapter", e.getMessage());
                taskListStore.setListVisible(list.id, false);
                taskListStore.applyBatches();
            }
            catch (Exception e)
            {
                syncResourceStore.close();
                pushClient.unbind();
                throw e;
            }
            finally
            {
                // Runs on every path, including each continue, so each per-list connection is
                // closed.
                if (calDavSync != null)
                {
                    calDavSync.close();
                }
            }
            // reached only when the list has been processed without skipping it
            taskListStore.clearChanged();
        }

        syncResourceStore.close();

        if (hasAccount(account))
        {
            // Subscribes once with the push endpoint from the last CalDAV list that offered one,
            // using the app trust store and an authentication callback that wraps this adapter and
            // its handler.
            if (eventCollectionUrl != null && enablePush)
            {
                pushClient.subscribe(transportParams, eventCollectionUrl, trustStore,
                        Boolean.parseBoolean(accountManager.getUserData(account, "no_hostname_verification"))
                                ? new AllowAllHostnameVerifier() : null,
                        new TaskSyncAuthenticationCallback(this, authHandler));
            }
            pushClient.unbind();
            // Recorded only when the account still exists at the end of the run.
            accountManager.setUserData(account, "FULLSYNC", "false");

            return success && !syncErrors;
        }
        else
        {
            pushClient.unbind();
            Log2.error("org.dmfs.caldav.syncadapter.TaskSyncAdapter", "account has been removed during commit");
            return true;
        }
    }

}

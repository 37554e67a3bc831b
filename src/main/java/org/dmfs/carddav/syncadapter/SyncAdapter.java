/*
 * Synchronizes the CardDAV address books of an account with the local contacts store. The sync
 * entry point resolves the account's carddav service and permissions, can refresh the list of
 * address books through updateAddressBooks, and then walks every local contact source. For each
 * source it builds a fresh CardDavSync from the account's user data, compares the server's sync
 * token with the stored version, and runs a Synchronator that merges remote vCards with local
 * contacts before storing the new token. Several SyncPackageState flags are static and are
 * overwritten at the start of each sync pass, and the push subscription is made once after the
 * loop.
 */
package org.dmfs.carddav.syncadapter;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import api.model.account.services.AuthorityService;

import app.sync.BaseSyncAdapter;

import contacts.groups.ContactCursor;
import contacts.groups.ContactSourceStoreProcedure;
import contacts.groups.ContactsManager;
import contacts.groups.ContactsSource;
import contacts.groups.ContactsStoreProcedure;
import contacts.groups.GroupCategories;
import contacts.groups.SyncFlagEntity;

import caldav.CardDavSync;
import caldav.TrustStore;
import caldav.ContextTokenResolver;
import caldav.error.DavServerException;
import app.dav.sync.SyncProperties;
import org.dmfs.dav.resources.Acl;

import app.visit.CancelFlag;
import app.visit.OffsetHandler;
import app.visit.Synchronator;

import app.sync.log.Log2;

import vcard.sync.VCardSource;

import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.davpush.client.PushClient;
import org.dmfs.android.davpush.client.TransportSettings;
import org.dmfs.android.davpush.interceptors.ClientIdInterceptor;

import org.dmfs.carddav.ProxySettings;
import org.dmfs.carddav.SyncPackageState;
import org.dmfs.carddav.lib.DimenIds;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.photosync.DisplayPhotoLoader;
import org.dmfs.carddav.photosync.PhotoSyncService;
import org.dmfs.dav.resources.CardDavAddressbookResource;
import org.dmfs.utils.AuthorityReadOnly;
import org.dmfs.utils.StringUtils;

import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

/**
 * Sync adapter for CardDAV address books.
 */
public class SyncAdapter extends BaseSyncAdapter
{
    /**
     * Constructor for our {@link SyncAdapter}.
     *
     * @param context
     *         The {@link Context} of the application.
     * @param autoInitialize
     *         See {@link BaseSyncAdapter#BaseSyncAdapter(Context, boolean)}
     */
    public SyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);

        // Runs the sync package check against the adapter's context each time an adapter instance
        // is created.
        SyncPackageState.checkSyncPackage(mContext);
    }


    /**
     * Discovers the address books under the service URI and reconciles them with the local contact
     * sources. New books are inserted and sources the server no longer reports have their raw
     * contact deleted. Only after that succeeds is the account marked syncable for the authority.
     * An empty discovery result, or any exception during reconciliation, returns early and leaves
     * the syncable flag as it was.
     */
    @SuppressWarnings("deprecation")
	private void updateAddressBooks(AuthorityService accountService, Account account, String authority, HttpAuthHandler authHandler,
            boolean preemptivePermission) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
    {
        Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "connecting");
        String serviceUrl = accountService.getServiceUri().toASCIIString();
        Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "url " + serviceUrl);
        CardDavSync cardDavSync = new CardDavSync(serviceUrl);
        try
        {
            // The timeout comes from the account's user data. A missing or non-numeric value makes
            // parseInt throw, which falls back to the resource default. If that also fails, the
            // CardDavSync default stays.
            cardDavSync.setSocketTimeout(Integer.parseInt(mAccountManager.getUserData(account, "socket_timeout")));
        }
        catch (Exception e)
        {
            try
            {
                cardDavSync.setSocketTimeout(Integer.parseInt(getContext().getString(StringResourceIds.default_socket_timeout)));
            }
            catch (Exception ignore)
            {
                // keep default setting
            }
        }

        // set the user agent
        cardDavSync.setUserAgent(mContext.getString(StringResourceIds.default_user_agent), new ContextTokenResolver(mContext));

        // Boolean.parseBoolean yields false for a missing value, so hostname checking is replaced
        // only when the user data holds "true" in any case.
        if (Boolean.parseBoolean(mAccountManager.getUserData(account, "no_hostname_verification")))
        {
            cardDavSync.setHostnameVerifier(new AllowAllHostnameVerifier());
        }
        cardDavSync.setProxy(ProxySettings.resolveProxy(mContext, account));

        // use the trust store of the service if it has one, otherwise the default key store
        cardDavSync.setTrustStore(accountService.getTrustStore() != null ? accountService.getTrustStore() : new TrustStore(mContext).keyStore);
        // Strict SSL is forced whenever the service supplies its own trust store, and otherwise
        // follows the paranoid_tls user data flag.
        cardDavSync.setStrictSsl((accountService.getTrustStore() != null) || Boolean.parseBoolean(mAccountManager.getUserData(account, "paranoid_tls")));

        cardDavSync.configure(authHandler);
        // The auth handler configures the connection first, and then its scheme factory is
        // installed together with the preemptive permission flag.
        cardDavSync.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), preemptivePermission);

        try
        {
            // Discovery starts at the raw path of the service URL. The map keys serve as source
            // identifiers, and the values are handed to insertAccountSource for new books.
            Map<String, String> addressBooks = cardDavSync.discoverAddressBooks(URI.create(serviceUrl).getRawPath());
            if (addressBooks.isEmpty())
            {
                // return without marking the account as syncable
                return;
            }

            ContactsManager contactsManager = new ContactsManager(mContext, account);

            ContactCursor contactSources = contactsManager.querySources();
            Set<String> sources = new HashSet<String>();
            // Collects the identifiers of all existing local sources. After the next loop the set
            // holds only sources that the server no longer reports.
            while (contactSources.isValid())
            {
                contactSources.moveToNext();
                sources.add(contactSources.getSource());
            }

            // Example: local sources {A, B} and server books {B, C} insert C and remove B from the
            // set, leaving {A} for deletion.
            for (Map.Entry<String, String> addressbook : addressBooks.entrySet())
            {
                if (!sources.contains(addressbook.getKey()))
                {
                    Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "adding addressbook " + addressbook.getKey());
                    contactsManager.insertAccountSource(addressbook.getKey(), addressbook.getValue(), false, true);
                }
                else
                {
                    sources.remove(addressbook.getKey());
                }
            }

            // whatever is left in sources is no longer on the server
            contactSources = contactsManager.querySources();
            // A second query walks the sources again and deletes the raw contact of each one whose
            // identifier is still in the set.
            while (contactSources.isValid())
            {
                contactSources.moveToNext();
                if (sources.contains(contactSources.getSource()))
                {
                    Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "removing addressbook " + contactSources.getSource());
                    contactsManager.deleteRawContact(contactSources.getId());
                }

            }

            // flushAll is the last step inside the try, so a failure here also skips marking the
            // account syncable.
            contactsManager.flushAll();
        }
        catch (Exception e)
        {
            // Any failure during discovery or reconciliation returns silently, without touching
            // the syncable flag.
            return;
        }

        // Reached only when discovery returned at least one address book and reconciliation did
        // not throw.
        ContentResolver.setIsSyncable(account, authority, 1);
    }


    /**
     * Runs one sync pass over all local sources of the account. It returns true early when there
     * is no carddav service, when permissions are missing, when only a collection refresh was
     * requested, or when throttle() refuses. It returns false after a server error, which also
     * triggers an address book refresh. Otherwise it returns whether every synced source
     * completed.
     */
    @Override
    public boolean performSyncWork(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult,
            HttpAuthHandler authHandler) throws Exception
    {
        AuthorityService accountService;
        try
        {
            // A NoSuchElementException means the account has no carddav service. The authority is
            // then marked not syncable and the pass reports success.
            accountService = fetchAccountService(account, "carddav");
        }
        catch (NoSuchElementException e)
        {
            Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "no carddav");
            ContentResolver.setIsSyncable(account, authority, 0);
            return true;
        }

        // Without the required permissions the pass ends and reports true without touching any
        // data.
        if (!hasPermissions(authority))
        {
            return true;
        }

        DisplayPhotoLoader.init(mContext.getApplicationContext());
        extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);

        // Example: "true" enables push and "false" disables it. Only a missing value (null) falls
        // back to the resource default.
        String pushSetting = mAccountManager.getUserData(account, "enable_push");
        // without an explicit setting the default from the resources applies
        boolean pushEnabled = Boolean.parseBoolean(pushSetting) || (pushSetting == null && Boolean.parseBoolean(mContext.getString(StringResourceIds.default_enable_push)));

        PushClient pushClient = new PushClient(mContext, account, authority);
        // The expiration is 7 * 24 * 3600 = 604800, the number of seconds in a week.
        pushClient.setExpiration(7 * 24 * 3600);

        String username = mAccountManager.getUserData(account, "USER");
        // The local side is treated as read-only if any one of three sources says so: the account
        // flag, the forced resource flag, or the authority's read-only state.
        boolean readOnly = Boolean.parseBoolean(mAccountManager.getUserData(account, "RO"))
                || Boolean.parseBoolean(getContext().getString(StringResourceIds.force_account_read_only))
                || new AuthorityReadOnly(account, authority).value(mContext);
        // This takes effect only together with one-way sync, when the Synchronator is built below.
        boolean serverReadOnly = Boolean.parseBoolean(mAccountManager.getUserData(account, "SRO"));
        boolean preemptivePermission = Boolean.parseBoolean(mAccountManager.getUserData(account, "PREEMPTIVEAUTH"));
        // This extra requests only a refresh of the address book list; see the early return below.
        boolean syncAddressBooks = extras.getBoolean("org.dmfs.SYNC_COLLECTIONS", false);
        boolean initialize = extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);

        Map<URI, TransportSettings> pushProperties = null;
        URI pushFeed = null;
        // update the address books if requested or on initialization; if only the address books were requested, stop afterwards
        if (syncAddressBooks || initialize)
        {
            updateAddressBooks(accountService, account, authority, authHandler, preemptivePermission);
            if (syncAddressBooks)
            {
                return true;
            }
        }

        // determine if IM handlers should be synced
        SyncPackageState.syncIm = Boolean.parseBoolean(mAccountManager.getUserData(account, "sync_im"));
        // determine if phonetic name handlers should be synced
        SyncPackageState.syncPhoneticNames = Boolean.parseBoolean(mAccountManager.getUserData(account, "sync_phonetic_names"));
        // determine if relations handlers should be synced
        SyncPackageState.syncRelations = Boolean.parseBoolean(mAccountManager.getUserData(account, "sync_relations"));
        // determine the group type
        SyncPackageState.groupType = mAccountManager.getUserData(account, "group_type");
        // Group categories are activated only when a group type is configured and the local side
        // is writable.
        if (SyncPackageState.groupType != null && !readOnly)
        {
            GroupCategories.activateProvider(mContext.getContentResolver(), SyncPackageState.groupType, account.type, account.name);
        }

        String conflictpolicy = mAccountManager.getUserData(account, "CONFLICTPOLICY");
        String certificate = mAccountManager.getUserData(account, "CERT");
        X509Certificate cert = null;

        if (certificate != null)
        {
            cert = StringUtils.decodeCertificate(certificate);
        }

        // magic is the resource sync limit, and the Synchronator batch size below is magic /
        // throttle / 2.
        int magic = getContext().getResources().getInteger(DimenIds.carddav_default_sync_limit);
        int throttle = extras.getInt("org.dmfs.syncadapter.REDUCESYNCSET");
        // Bundle.getInt returns 0 for an absent extra, so no reduction means a factor of 1. Values
        // whose double exceeds magic are capped at magic / 2. Example: with magic 100, a throttle
        // of 80 becomes 50, giving a batch size of 100 / 50 / 2 = 1.
        if (throttle == 0)
        {
            throttle = 1;
        }
        else if (2 * throttle > magic)
        {
            throttle = magic / 2;
        }

        if (throttle > 1)
        {
            Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "reducing sync set by factor " + throttle);
        }

        // fall back to the account URL if no address book url has been stored
        if (mAccountManager.getUserData(account, "address_book_url") == null)
        {
            // Sources without a stored URL use address_book_url, which is seeded here from the
            // account URL when it is missing.
            mAccountManager.setUserData(account, "address_book_url", mAccountManager.getUserData(account, "URL"));
        }

        ContactsManager contactsManager = new ContactsManager(mContext, account);

        ContactCursor contactCursor = contactsManager.querySources();
        Account contactAccount = null;
        TrustStore trustStore = new TrustStore(mContext);
        // The default key store is loaded once and is reused for every source and for the push
        // subscription after the loop.
        KeyStore keyStore = trustStore.keyStore;

        // the sync is only complete if every address book has been synced completely
        boolean completed = true;

        // The finally block closes the source cursor and unbinds the push client on every exit,
        // including the early returns inside the loop.
        try
        {
            try
            {
                while (contactCursor.isValid())
                {
                    contactCursor.moveToNext();

                    // The contacts store procedure runs for every source, including ones with sync
                    // disabled, before the sync check.
                    ContactsStoreProcedure contactsStoreProcedure = new ContactsStoreProcedure(contactCursor.getAccount());
                    contactsStoreProcedure.process(mContext);

                    // skip this addressbook if sync is disabled
                    if (!contactCursor.isSynced())
                    {
                        Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "Not Syncing " + contactCursor.getSource() + " " + username + " - sync disabled!");
                        continue;
                    }

                    // Local contacts and groups below are managed under the source's own account
                    // from the cursor. User data settings are still read from the sync account.
                    contactAccount = contactCursor.getAccount();
                    String currentSyncVersion = contactCursor.getSyncVersion();
                    GroupCategories.prepareAccount(mContext, contactAccount.name, contactAccount.type);

                    Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "Syncing " + contactCursor.getSource() + " " + username);
                    // init the CardDavSync which does all the webdav stuff
                    String url = contactCursor.getSource() != null ? contactCursor.getSource() : mAccountManager.getUserData(account, "address_book_url");

                    // The URL is the stored source, or address_book_url for a source without one.
                    // Such a source gets that URL stored once its sync finishes.
                    CardDavSync cardDavSync = new CardDavSync(url);

                    cardDavSync.setProxy(ProxySettings.resolveProxy(mContext, account));

                    if (Boolean.parseBoolean(mAccountManager.getUserData(account, "no_hostname_verification")))
                    {
                        cardDavSync.setHostnameVerifier(new AllowAllHostnameVerifier());
                    }

                    // The client id interceptor is added only when push is enabled and a
                    // registration id exists.
                    String registrationId = pushClient.getRegistrationId(account);
                    if (registrationId != null && pushEnabled)
                    {
                        cardDavSync.addRequestInterceptor(new ClientIdInterceptor(registrationId));
                    }

                    // either the trust store of the service or the default key store
                    cardDavSync.setTrustStore(accountService.getTrustStore() != null ? accountService.getTrustStore() : keyStore);

                    cardDavSync.setStrictSsl((accountService.getTrustStore() != null) || Boolean.parseBoolean(mAccountManager.getUserData(account, "paranoid_tls")));

                    cardDavSync.configure(authHandler);

                    cardDavSync.setDavPushEnabled(pushEnabled);

                    cardDavSync.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), preemptivePermission);

                    try
                    {
                        cardDavSync.setSocketTimeout(Integer.parseInt(mAccountManager.getUserData(account, "socket_timeout")));
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            cardDavSync.setSocketTimeout(Integer.parseInt(getContext().getString(StringResourceIds.default_socket_timeout)));
                        }
                        catch (Exception ignore)
                        {
                            // keep default setting
                        }
                    }

                    // set the user agent
                    String userAgent = mContext.getString(StringResourceIds.default_user_agent);
                    // Unlike updateAddressBooks, this sets the user agent only when the resource
                    // string is non-empty.
                    if (!TextUtils.isEmpty(userAgent))
                    {
                        cardDavSync.setUserAgent(userAgent, new ContextTokenResolver(mContext));
                    }

                    // When throttle() returns false, the whole pass stops and reports true. Later
                    // sources wait for the next run.
                    if (!cardDavSync.throttle())
                    {
                        return true;
                    }

                    // With Basic auth the credentials are sent preemptively, with the first
                    // request.
                    if ("BASIC".equalsIgnoreCase(cardDavSync.getAuthSchemeName()))
                    {
                        cardDavSync.setPreemptiveAuth(true);
                    }

                    CardDavAddressbookResource davAddressbook = cardDavSync.discoverAddressbook();
                    // Full privileges mean the book is writable. Otherwise it is read-only only
                    // when both write and write-content are missing. For example, a book granting
                    // only read becomes remoteReadOnly.
                    boolean allPrivileges = davAddressbook.hasPrivilege(Acl.Privilege.all);
                    boolean remoteReadOnly = false;
                    // the address book is read-only on the server if none of the writing flags is present
                    if (!allPrivileges)
                    {
                        remoteReadOnly = !davAddressbook.hasPrivilege(Acl.Privilege.write) && !davAddressbook.hasPrivilege(Acl.Privilege.write_content);
                    }

                    if (remoteReadOnly)
                    {
                        Log2.info("org.dmfs.carddav.syncadapter.SyncAdapter", "address book on server is read-only - switching to one-way-sync");
                    }

                    // One-way sync applies when either the local side or the server is read-only.
                    // Only otherwise is write access enabled and are UIDs updated.
                    boolean oneWaySync = readOnly || remoteReadOnly;

                    if (!oneWaySync)
                    {
                        cardDavSync.enableWriteAccess();
                    }
                    else
                    {
                        Log2.debug("org.dmfs.carddav.syncadapter.SyncAdapter", "one-way-sync enabled or remote is not writable - syncing read only");
                    }

                    // DAV Push
                    String davPushProperty = davAddressbook.getPushTopic();
                    // Each source with a push topic overwrites the cached push settings, so the
                    // single subscription after the loop uses the last such source.
                    if (davPushProperty != null)
                    {
                        pushClient.subscribe(davPushProperty, null);
                        // cache push settings
                        pushProperties = davAddressbook.getPushTransports();
                        pushFeed = davAddressbook.getPushUri();
                    }

                    ContactsManager subscriberContactsManager = new ContactsManager(mContext, contactAccount);
                    GroupCategories groupCategoriesManager = new GroupCategories(mContext, contactAccount.name, contactAccount.type);

                    if (!oneWaySync)
                    {
                        subscriberContactsManager.updateUids();
                    }

                    ContactsSource subscriberContactsSource = new ContactsSource(subscriberContactsManager, groupCategoriesManager);

                    if (subscriberContactsSource.getEntities().length == 0)
                    {
                        // no local entities, so never skip the sync based on the stored version
                        currentSyncVersion = "";
                    }

                    // Servers that support sync-collection get the stored version as their sync
                    // token, while others always sync from null. In both branches, a token longer
                    // than one character that equals the stored version resets the sync state and
                    // sets remoteChanged to false. An emptied stored version never matches.
                    boolean incremental = davAddressbook.supportsReport(SyncProperties.SyncCollectionNames.syncCollectionName);
                    boolean remoteChanged = true;

                    if (!incremental)
                    {
                        String ctag = davAddressbook.getSyncToken();
                        // skip sync if we already know that there are no changes
                        if (!TextUtils.isEmpty(ctag) && ctag.length() > 1 && ctag.equals(currentSyncVersion))
                        {
                            Log2.info("org.dmfs.carddav.syncadapter.SyncAdapter", "no changes on remote address book, faking sync-collection");
                            cardDavSync.resetSyncState();
                            remoteChanged = false;
                        }
                        else
                        {
                            cardDavSync.syncWithRetry(null);
                        }
                    }
                    else
                    {
                        String ctag = davAddressbook.getSyncToken();
                        // skip sync if we already know that there are no changes
                        if (!TextUtils.isEmpty(ctag) && ctag.length() > 1 && ctag.equals(currentSyncVersion))
                        {
                            Log2.info("org.dmfs.carddav.syncadapter.SyncAdapter", "no changes on remote address book, faking sync-collection");
                            cardDavSync.resetSyncState();
                            remoteChanged = false;
                        }
                        else
                        {
                            cardDavSync.syncWithRetry(currentSyncVersion);
                        }
                    }

                    // Whether the cancel flag syncs automatically depends on the device
                    // manufacturer reported by Build.
                    boolean autosync = !"samsung".equalsIgnoreCase(Build.MANUFACTURER);
                    CancelFlag cancelFlag = new SyncFlagEntity(autosync);

                    VCardSource source = new VCardSource(cardDavSync);
                    Synchronator synchronator = new Synchronator(source, subscriberContactsSource, oneWaySync, oneWaySync && serverReadOnly, cancelFlag);
                    // Example: magic 100 with throttle 1 gives batches of 50, and with throttle 5
                    // gives batches of 10.
                    synchronator.setBatchSize(magic / throttle / 2);

                    // One-way sync or the "server" conflict policy selects OffsetHandler(1); every
                    // other case selects OffsetHandler(2).
                    OffsetHandler offsetHandler = oneWaySync || TextUtils.equals(conflictpolicy, "server") ? new OffsetHandler(1) : new OffsetHandler(2);

                    // The returned flag decides below whether the token is stored, whether photo
                    // sync starts, and whether this source counts as completed.
                    boolean shutdown = synchronator.syncWithLimit(offsetHandler, 3000);

                    // If the source account vanished during the sync, nothing is committed. The
                    // completion broadcast is still sent and the loop moves to the next source.
                    if (!hasAccount(contactAccount))
                    {
                        Log2.error("org.dmfs.carddav.syncadapter.SyncAdapter", "account has been removed during sync, not committing changes");
                        sendSyncCompleteBroadcast(contactAccount);
                        continue;
                    }

                    // make sure resources are committed to the db before we continue further
                    synchronator.runSync();

                    // Groups are committed after the contact changes and before the connection is
                    // closed.
                    groupCategoriesManager.commit();

                    cardDavSync.close();

                    // The account is checked again because it can disappear during the commit. In
                    // that case the sync token is not stored.
                    if (!hasAccount(contactAccount))
                    {
                        Log2.error("org.dmfs.carddav.syncadapter.SyncAdapter", "account has been removed during commit, not storing sync token");
                        sendSyncCompleteBroadcast(contactAccount);
                        continue;
                    }

                    // Only a finished sync stores the new token. Otherwise the old version stays,
                    // so the next run syncs this source again.
                    if (shutdown)
                    {
                        if (!cardDavSync.isShared() && remoteChanged)
                        {
                            PhotoSyncService.startPhotoSync(mContext, contactAccount);
                        }

                        subscriberContactsManager.enableAggregation();
                        sendSyncCompleteBroadcast(contactAccount);

                        String newVersion = davAddressbook.getSyncToken();

                        // A source that had no URL gets address_book_url stored, so later runs use
                        // it directly.
                        if (contactCursor.getSource() == null)
                        {
                            contactsManager.updateSource(contactCursor.getId(), mAccountManager.getUserData(account, "address_book_url"));
                        }

                        contactsManager.updateSyncVersion(contactCursor.getId(), newVersion);
                        Log2.info("org.dmfs.carddav.syncadapter.SyncAdapter", "storing synctoken: " + newVersion);
                    }

                    // completed stays true only if every synced source finished, is not shared,
                    // and was not cancelled. Disabled sources and sources whose account was
                    // removed skip this line and leave it unchanged.
                    completed &= (shutdown && !cardDavSync.isShared() && !cancelFlag.isCancelled());

                    // copy sources to AccountManager only if something changed
                    if (shutdown && remoteChanged)
                    {
                        // The procedure runs inside a block synchronized on its shared lock, which
                        // serializes it with any other code holding the same lock.
                        synchronized (ContactSourceStoreProcedure.LOCK)
                        {
                            ContactSourceStoreProcedure contactSourceStoreProcedure = new ContactSourceStoreProcedure(contactCursor.getAccount());
                            contactSourceStoreProcedure.process(mContext);
                        }
                    }
                }

                // One push subscription is made after the loop, and only if some source reported a
                // push URI and push is enabled.
                if (pushFeed != null && pushEnabled)
                {
                    AllowAllHostnameVerifier hostnameVerifier = null;
                    if (Boolean.parseBoolean(mAccountManager.getUserData(account, "no_hostname_verification")))
                    {
                        hostnameVerifier = new AllowAllHostnameVerifier();
                    }
                    pushClient.subscribe(pushProperties, pushFeed, keyStore, hostnameVerifier, new AuthClientCallback(this, authHandler));
                }
            }
            catch (DavServerException e)
            {
                // A server error refreshes the address book list and returns false, which skips
                // all remaining sources and the FULLSYNC reset.
                updateAddressBooks(accountService, account, authority, authHandler, preemptivePermission);
                return false;
            }
        }
        finally
        {
            if (contactCursor != null)
            {
                contactCursor.close();
            }
            // unbind from davpush service
            pushClient.unbind();
        }

        // FULLSYNC is cleared only when the loop ends normally. Early returns and exceptions skip
        // it.
        mAccountManager.setUserData(account, "FULLSYNC", "false");

        return completed;
    }

    /**
     * Sends the completion broadcast for a source account to this app's own package only, naming
     * the contacts authority.
     */
    private final void sendSyncCompleteBroadcast(Account contactAccount)
    {
        Intent i = new Intent("org.dmfs.android.contacts.SYNC_COMPLETE");
        i.putExtra("account", contactAccount);
        i.putExtra("authority", "com.android.contacts");
        i.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(i);
    }
}

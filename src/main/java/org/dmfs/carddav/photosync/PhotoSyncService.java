/*
 * Downloads contact photos that are flagged for sync and stores them, cropped and compressed, in
 * the contacts provider, or fills in a missing photo digest. startPhotoSync starts the service
 * only when a photo row of the account has SYNC3 = 1. onStartCommand then hands the account to a
 * PhotoSyncThread and posts the foreground notification. The thread reads the address-book
 * account's settings, builds a CardDAV client and then handles one flagged row per loop pass until
 * none is left. SYNC3 is the shared state: it marks rows that still need work, and every path that
 * finishes with a row clears it.
 */
package org.dmfs.carddav.photosync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.taltevel.smoothsetup.model.BasicAccount;
import com.taltevel.smoothsetup.services.AccountService;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AbstractTokenAuthenticator;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.bugNotifications.BugNotification;
import org.dmfs.carddav.lib.DrawableResources;
import org.dmfs.utils.StringUtils;

import api.model.account.services.AuthorityService;
import app.sync.BaseSyncAdapter;
import app.base.binding.service.FutureServiceConnection;
import app.base.binding.service.impl.ServiceBinder;
import app.base.binding.service.errors.ServiceException;
import shared.lib.android.queries.EntityQuery;
import contacts.groups.BatchOperations;
import contacts.sync.entity.ContactPhotoEntity;
import caldav.CardDavSync;
import caldav.TrustStore;
import caldav.error.DavException;
import caldav.error.DavWrapperException;
import h.a.m.FilteringIterator;
import app.sync.log.Log2;
import app.model.errors.ModelException;

/**
 * Service to handle photo updates in background.
 */
public final class PhotoSyncService extends Service
{
    /**
     * Used as the log tag for every log entry and as the bug-report label.
     */
    private final static String BUG_PROCESS = "org.dmfs.carddav.photosync.PhotoSyncService";


    /**
     * Initiate a photo sync if necessary. This will only trigger a photo sync if any of its photos is flagged for a photo sync.
     *
     * @param context
     *         A {@link Context}.
     * @param account
     *         The {@link Account} to start a photo sync for.
     *
     * @return <code>true</code> if a photo sync was necessary and initiated.
     */
    public static boolean startPhotoSync(Context context, Account account)
    {
        // The selection here is the same one the worker loop uses, so the service is started only
        // when that loop will find at least one row.
        if (hasUnsyncedPhotos(context, account))
        {
            // we have photos to sync, start sync service
            Intent i = new Intent(context, PhotoSyncService.class);
            i.putExtra("account", account);
            Log2.debug(BUG_PROCESS, "photo sync necessary, calling serivce");

            // From Android O on, a background app must use startForegroundService, and the service
            // must then call startForeground, which onStartCommand does.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                context.startService(i);
            }
            else
            {
                context.startForegroundService(i);
            }

            return true;
        }

        return false;
    }


    /**
     * Return <code>true</code> if there is at least one photo that needs to be synced.
     *
     * @param context
     *         A {@link Context}.
     * @param account
     *         The {@link Account} to check the photos of.
     *
     * @return <code>true</code> if there is at least one photo to sync.
     */
    private static boolean hasUnsyncedPhotos(Context context, Account account)
    {
        boolean hasRows = false;
        // Only _ID is projected because just the row count is used.
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, new String[] { Data._ID },
                RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND " + Data.MIMETYPE + "=? AND " + Data.SYNC3 + "=1",
                new String[] { account.name, account.type, Photo.CONTENT_ITEM_TYPE }, null);
        try
        {
            // A null cursor counts as having no rows to sync.
            hasRows = cursor != null && cursor.getCount() > 0;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return hasRows;
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log2.debug(BUG_PROCESS, "photo sync service called");

        // The loader must be initialised before the thread is created, because the PhotoSyncThread
        // constructor reads getInstance().getMaxDimension().
        DisplayPhotoLoader.init(getApplicationContext());

        if (intent != null)
        {
            // start photo sync in a separate thread and return immediately
            new PhotoSyncThread(this, intent.<Account> getParcelableExtra("account")).start();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("photosync", "PhotoSync", NotificationManager.IMPORTANCE_MIN));

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "photosync");
            notification.setSmallIcon(DrawableResources.ic_24_sync_white);
            notification.setContentTitle("Syncing photos");

            // This is the startForeground call that a startForegroundService launch requires; the
            // worker thread's finally block removes the notification again with
            // stopForeground(true).
            startForeground(-3, notification.build());
        }

        // The service is not recreated after being killed; rows whose SYNC3 flag is still set are
        // picked up on the next startPhotoSync call.
        return START_NOT_STICKY;
    }

    /**
     * Worker that runs the sync off the main thread; the size limit and the sync-adapter URI are
     * computed once in the constructor and reused for every row.
     */
    final class PhotoSyncThread extends Thread
    {
        private final Context context;
        private final Account account;
        private final int maxDimension;
        private final Uri photoUri;


        public PhotoSyncThread(Context context, Account account)
        {
            this.context = context;
            this.account = account;

            // Caps the photo edge at 1080 pixels: a loader limit of 2048 gives 1080, and a limit
            // of 720 stays 720.
            this.maxDimension = Math.min(DisplayPhotoLoader.getInstance().getMaxDimension(), 1080);
            // CALLER_IS_SYNCADAPTER=true together with the account parameters makes the provider
            // treat these writes as sync-adapter writes, so raw contacts are not marked dirty by
            // them.
            this.photoUri = Data.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                    .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        }


        /**
         * Returns the account of the one address book that belongs to the given account.
         */
        private Account findAddressbookAccount(final Context context, Account account) throws IOException
        {
            // Selects rows whose _account_name and _account_type match the given account and reads
            // back their account_name and account_type.
            h.a.a.g.ClosableIterator<h.a.a.g.RowSnapshot<Object>> addressBookIterator = new h.a.a.g.i.QueriedRows<>(new EntityQuery<>(context), new h.a.a.g.d.ColumnProjection<>("account_name", "account_type"),
                    new h.a.a.g.c.AllOfSelection<>(new h.a.a.g.c.EqualsSelection<>("_account_name", account.name), new h.a.a.g.c.EqualsSelection<>("_account_type", account.type))).iterator();
            try
            {
                // No match throws IllegalArgumentException, which the outer catch-all in run turns
                // into a bug notification.
                if (!addressBookIterator.hasNext())
                {
                    throw new IllegalArgumentException("No addressbook for account " + account);
                }

                h.a.a.g.RowSnapshot<Object> addressBookEntity = addressBookIterator.next();
                Account addressBookAccount = new Account((String) addressBookEntity.values().getValue("account_name", key -> key).value(),
                        (String) addressBookEntity.values().getValue("account_type", value -> value).value());

                // A second matching row also throws, so an ambiguous mapping is never resolved by
                // picking one.
                if (addressBookIterator.hasNext())
                {
                    throw new IllegalArgumentException("Multiple addressbooks for account " + account);
                }

                return addressBookAccount;
            }
            finally
            {
                // Closing in finally releases the query even when one of the exceptions above is
                // thrown.
                addressBookIterator.close();
            }
        }


        public AuthorityService findAddressBook(Account androidAccount, String type) throws RemoteException,
                ServiceException, ModelException, InterruptedException, TimeoutException
        {
            // Binds to the app's own account service through an explicit package, waits up to
            // 10000 ms for the connection, then returns the first provider entry whose authority()
            // equals type; finally always disconnects.
            final FutureServiceConnection<AccountService> serviceHandle = new ServiceBinder<>(this.context,
                    new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(this.context.getPackageName()), AccountService.Stub::asInterface);

            try
            {
                BasicAccount acc = ((AccountService)serviceHandle.service(10000L)).getAccount(androidAccount);
                return (AuthorityService) new FilteringIterator<>(acc.getProvider().r(), addressBook -> type.equals(addressBook.authority())).next();
            }
            finally
            {
                serviceHandle.disconnect();
            }

        }


        @Override
        public void run()
        {
            // The package name plus "_preferences" is the name Android uses for an app's default
            // shared preferences.
            SharedPreferences preferences = context.getSharedPreferences(context.getApplicationContext().getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);

            // Keeps one fewer log file than configured, never below zero: the default 20 gives 19,
            // and 0 gives 0.
            Log2.setFileLogCount(context, Math.max(preferences.getInt("file_log_count", 20) - 1, 0));
            try
            {
                // The level is stored as a string and defaults to "8"; with 8, no log file is
                // opened and the file count drops to 0, while any other value opens the
                // "photosync" log with file level 1.
                int logLevel = Integer.parseInt(preferences.getString("file_log_level", String.valueOf(8)));
                // log level 8 disables file logging
                if (logLevel != 8)
                {
                    Log2.open(context, "photosync");
                    Log2.setFileLogLevel(1);
                }
                else
                {
                    Log2.setFileLogCount(context, 0);
                }
                Log2.setLogLevel(logLevel);
            }
            catch (IOException e)
            {
                // A failure to open the log is only printed, and the photo sync still goes ahead.
                e.printStackTrace();
            }

            try
            {
                // All settings below are read from the address-book account, not from the account
                // passed to the service.
                Account addressbookAccount = findAddressbookAccount(context, account);
                AccountManager am = AccountManager.get(context);
                String ds = am.getUserData(addressbookAccount, "DATASERVICES");
                // A missing or empty DATASERVICES value becomes -1.
                int dataservices = TextUtils.isEmpty(ds) ? -1 : Integer.parseInt(ds);
                Boolean.parseBoolean(am.getUserData(addressbookAccount, "PREEMPTIVEAUTH"));
                String hbgData = am.getUserData(addressbookAccount, "HONOURBACKGROUNDDATA");
                // Returning here still runs the finally block, which stops the service; the rows
                // keep SYNC3 = 1 for a later run.
                if (!BaseSyncAdapter.isSyncAllowed(context, dataservices, false, hbgData))
                {
                    Log2.warn(BUG_PROCESS, "insufficient connectivity: not syncing photos of " + account.name);
                    return;
                }

                // Accounts without a stored token type use password authentication.
                String authtoken_type = am.getUserData(addressbookAccount, "authtoken_type");
                if (authtoken_type == null)
                {
                    authtoken_type = "password:";
                }

                AbstractTokenAuthenticator credentials = AuthTokenSourceFactory.forType(context, authtoken_type)
                        .authenticator(context, addressbookAccount);

                // The CardDAV entry's service URI becomes the base URI of the client.
                AuthorityService addressbook = findAddressBook(addressbookAccount, "carddav");

                CardDavSync dav_client = new CardDavSync(addressbook.getServiceUri().toString());

                HttpAuthHandler auth_handler = ((AuthTokenSource) credentials).getAuthHandler(context);

                if (Boolean.parseBoolean(am.getUserData(addressbookAccount, "no_hostname_verification")))
                {
                    dav_client.setHostnameVerifier(new AllowAllHostnameVerifier());
                }
                // The client gets the app trust store, the strict-TLS setting from "paranoid_tls"
                // and the account's auth handler before any download.
                dav_client.setTrustStore(new TrustStore(context).keyStore);
                dav_client.setStrictSsl(Boolean.parseBoolean(am.getUserData(addressbookAccount, "paranoid_tls")));
                dav_client.configure(auth_handler);

                // A certificate stored on the account is decoded and added as trusted.
                String cert = am.getUserData(addressbookAccount, "CERT");
                if (cert != null)
                {
                    dav_client.addTrustedCertificate(StringUtils.decodeCertificate(cert));
                }

                // One batch is reused for every row; each execute call applies whatever has been
                // queued since the last one.
                BatchOperations ops = new BatchOperations(context.getContentResolver(), ContactsContract.AUTHORITY);
                // Set once a download yields an update and never cleared afterwards, so every
                // later pass also runs the re-query step.
                boolean dirty = false;

                // Each pass re-queries the flagged rows and handles only the first one, so rows
                // changed in earlier passes are seen fresh; the loop ends when none is left, the
                // cursor is null, or an exception occurs.
                while (true)
                {
                    // query all records flagged for photo sync
                    Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
                            new String[] { Data._ID, Data.SYNC2, Data.SYNC4, Data.SYNC1, Data.DATA14, Data.DATA15 },
                            RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND " + Data.MIMETYPE + "=? AND " + Data.SYNC3 + "=1",
                            new String[] { account.name, account.type, Photo.CONTENT_ITEM_TYPE }, null);

                    if (c == null)
                    {
                        break;
                    }

                    try
                    {
                        if (!c.moveToFirst())
                        {
                            break;
                        }

                        // Columns by index: 0 _ID, 1 SYNC2 holding the photo URL, 2 SYNC4 holding
                        // the clip rectangle, 3 SYNC1 holding the digest, 4 DATA14 holding the
                        // photo file id, 5 DATA15 holding the photo bytes.
                        long id = c.getLong(0);
                        String imageData = c.getString(1);
                        ContentProviderOperation next;

                        // Only values starting with "http" are downloaded; other rows only get a
                        // digest when SYNC1 is empty.
                        if (imageData != null && imageData.startsWith("http"))
                        {
                            // sync needed
                            next = buildPhotoUpdate(dav_client, c.getLong(0), imageData, c.getString(2));
                            // A null result, meaning no downloaded data, falls through to the flag
                            // reset below.
                            if (next != null)
                            {
                                dirty = true;
                            }
                        }
                        else if (TextUtils.isEmpty(c.getString(3)))
                        {
                            // no download needed but the digest is missing
                            next = buildDigestUpdate(c.getLong(0), c.getLong(4), c.getBlob(5));
                        }
                        else
                        {
                            // The row has no URL to fetch and already has a digest, so there is
                            // nothing left but clearing its flag.
                            next = null;
                        }

                        // Clearing SYNC3 makes sure the same row is not picked again by the next
                        // pass, which keeps the loop moving.
                        if (next == null)
                        {
                            // nothing to update, reset sync flag
                            next = ContentProviderOperation.newUpdate(photoUri).withSelection(Data._ID + "=" + id, null).withValue(Data.SYNC3, 0).build();
                        }
                        ops.add(next);

                        // When the batch fails, a separate update that only clears SYNC3 is
                        // executed, so a failing row cannot stall the loop.
                        if (!ops.execute())
                        {
                            // something went wrong, reset dirty flag
                            Builder bld = ContentProviderOperation.newUpdate(photoUri);
                            bld.withSelection(Data._ID + "=" + c.getLong(0), null);
                            bld.withValue(Data.SYNC3, 0);

                            ops.add(bld.build());
                            ops.execute();
                        }

                        if (dirty)
                        {
                            // query the record that has just been updated. This is to update the photo fingerprint if the photo was just synced
                            // locally
                            c.close();
                            // After a download the row still has SYNC3 = 1 and an empty SYNC1, so
                            // this query finds it and the digest is computed from the new photo. A
                            // row whose flag was just reset is not matched, and nothing is queued.
                            c = context.getContentResolver().query(Data.CONTENT_URI,
                                    new String[] { Data._ID, Data.SYNC2, Data.SYNC4, Data.SYNC1, Data.DATA14, Data.DATA15 },
                                    Data._ID + "=" + id + " AND " + Data.SYNC3 + "=1", null, null);

                            if (c != null && c.moveToFirst() && TextUtils.isEmpty(c.getString(3)))
                            {
                                // the digest is missing
                                next = buildDigestUpdate(c.getLong(0), c.getLong(4), c.getBlob(5));
                                if (next != null)
                                    ops.add(next);
                            }
                            ops.execute();
                        }
                    }
                    catch (IllegalStateException | IllegalArgumentException e)
                    {
                        // Both exceptions end the loop, and the remaining rows keep their flag.
                        Log2.error(BUG_PROCESS, "Unable to update image", e);
                        break;
                    }
                    finally
                    {
                        if (c != null)
                        {
                            // The cursor may have been replaced by the re-query, so this closes
                            // whichever one is current.
                            c.close();
                        }
                    }
                }
            }
            catch (AuthenticatorException | DavWrapperException | DavException | IOException e)
            {
                // Expected network, DAV and authentication errors are only logged.
                Log2.error(BUG_PROCESS, "Unable to update image", e);
            }
            catch (Throwable e)
            {
                // Any other error is shown to the user as a bug notification; HTML rendering is
                // turned on when the message contains a closing tag.
                BugNotification.Builder bugNotification = new BugNotification.Builder(context, e);
                bugNotification.setHtmlEnabled(e.getMessage() != null && e.getMessage().contains("</"));
                bugNotification.show();
                Log2.debug(BUG_PROCESS, " " + e.getMessage(), e);
            }
            finally
            {
                try
                {
                    Log2.flush();
                    // This runs on every exit path, including the early return, so the
                    // notification is removed and the service stops.
                    stopForeground(true);
                    stopSelf();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }


        /**
         * Returns null for a URL that does not start with "http" or for an empty download;
         * otherwise returns an update that stores the processed photo.
         */
        private ContentProviderOperation buildPhotoUpdate(CardDavSync dav_client, long id, String url, String clip_rect) throws IOException, DavException, DavWrapperException
        {
            if (url == null || !url.startsWith("http"))
            {
                return null;
            }

            if (url.startsWith("http\\:") || url.startsWith("https\\:"))
            {
                Log2.warn(BUG_PROCESS, "improperly quoted url found " + url);
                url = StringUtils.removeAll(url, "\\");
            }

            Log2.debug(BUG_PROCESS, "downloading photo from " + url);
            byte[] imageData = dav_client.downloadBytes(url);

            if (imageData == null)
            {
                return null;
            }

            PhotoCropper cropper = new PhotoCropper(imageData);

            // The clip rectangle from SYNC4 is applied first, then the image is cropped to a
            // square and scaled so that neither side exceeds maxDimension.
            ContactPhotoEntity.applyClipRect(cropper, clip_rect);
            cropper.cropToSquare();
            cropper.scaleDown(maxDimension, maxDimension);

            // Small images keep more quality: a scaled width of 200 is saved at quality 97, and a
            // width of 1080 at quality 75.
            imageData = cropper.compressToJpeg(cropper.getScaledWidth() <= 256 ? 97 : 75);

            Builder builder = ContentProviderOperation.newUpdate(photoUri);
            builder.withSelection(Data._ID + "=" + id, null);
            builder.withValue(Photo.PHOTO, imageData);
            // SYNC3 stays 1 and SYNC1 is emptied, so the re-query in run computes the digest for
            // the new photo and only that step clears the flag.
            builder.withValue(Data.SYNC3, 1);
            builder.withValue(Data.SYNC1, "");

            Log2.debug(BUG_PROCESS, "image length: " + imageData.length);

            return builder.build();

        }


        /**
         * Uses the loader's MD5 string for the photo file id from DATA14 and, when it has none,
         * hex-encodes an MD5 of the stored photo bytes.
         */
        private ContentProviderOperation buildDigestUpdate(long id, long photoId, byte[] existingPhoto)
        {
            String fingerprint = DisplayPhotoLoader.getInstance().getPhotoString("MD5", photoId);

            // calculate the fingerprint from the actual photo data
            if (fingerprint == null)
            {
                fingerprint = StringUtils.toHex("", StringUtils.digest("MD5", existingPhoto));
            }

            Builder bld = ContentProviderOperation.newUpdate(photoUri);
            bld.withSelection(Data._ID + "=" + id, null);
            bld.withValue(Data.SYNC1, fingerprint);
            // Clearing SYNC3 here completes the row, so later passes of the loop no longer select
            // it.
            bld.withValue(Data.SYNC3, 0);
            Log2.debug(BUG_PROCESS, "updating digest for " + id + ": " + fingerprint);

            return bld.build();

        }

    }

}

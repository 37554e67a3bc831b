/*
 * Runs one account sync on Android's sync framework. onPerformSync checks the device, re-arms a
 * fallback alarm, sets up file logging and repairs syncability and authenticator ownership. It
 * then applies the push and network rules, resolves an HttpAuthHandler and hands the transfer to
 * the subclass's performSyncWork. Per-account state (fail counters, last success time, auth token
 * type) lives in AccountManager user data, which later runs and helpers such as
 * notifyConnectionError and incrementFailCounter read back. A false result or a markResyncNeeded
 * call triggers another pass. Each kind of exception leads to backoff, a certificate or
 * authentication prompt, a retry with a smaller set, or a bug notification.
 */
package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import api.model.account.services.AuthorityService;
import app.base.binding.service.FutureServiceConnection;
import app.base.binding.service.errors.ServiceException;
import app.base.binding.service.impl.ServiceBinder;
import h.a.a.device.DeviceFingerprint;
import caldav.CertificateCarrierException;
import app.http.errors.ConnectionException;
import caldav.error.DavWrapperException;
import h.a.m.FilteringIterator;
import app.sync.log.Log2;
import app.model.errors.ModelException;

import com.taltevel.smoothsetup.services.AccountService;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.dmfs.android.authenticator.AbstractTokenAuthenticator;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.ForbiddenException;
import org.dmfs.android.authenticator.TokenException;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authorityservices.utils.AuthorityPermissions;
import org.dmfs.android.authorityservices.utils.DeniedPermissions;
import org.dmfs.android.davpush.client.PushClient;
import org.dmfs.appOnSdWarning.AppOnSdWarning;
import org.dmfs.bugNotifications.BugNotification;
import org.dmfs.carddav.lib.StringResourceIds;

/**
 * Basic SyncAdapter. The actual sync is performed by the abstract performSyncWork method.
 */
public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter
{
	/**
	 * Looked up by isSyncAllowed with the active mobile subtype; the value is the bit that must be
	 * set in the account's DATASERVICES flags. A subtype missing here can only pass through the
	 * 0x80000000 bit, and subtypes that share a value, such as the many mapped to 1, are enabled
	 * or disabled together.
	 */
	public final static Map<Integer, Integer> NETWORK_TYPE_FLAGS;

	static
	{
		// maps mobile network subtypes to network flags
		NETWORK_TYPE_FLAGS = new HashMap<Integer, Integer>();
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(13, 32);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(3, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(10, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(15, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(8, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(9, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(7, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(12, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(5, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(6, 1);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(4, 2);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(14, 2);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(2, 16);
		BaseSyncAdapter.NETWORK_TYPE_FLAGS.put(1, 4);
	}

	/**
	 * Kept from the constructor and used for preferences, resources, notifications and system
	 * services throughout a sync run.
	 */
	protected final Context mContext;

	/**
	 * Source and store of all per-account state kept here, read and written through getUserData
	 * and setUserData.
	 */
	protected final AccountManager mAccountManager;

	/**
	 * The US locale keeps the formatted digits and separators independent of the device locale.
	 */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/**
	 * onPerformSync clears this just before each performSyncWork call and reads it only after the
	 * call returns true; markResyncNeeded sets it to get one extra pass in the same run.
	 */
	private boolean mResyncRequested = false;

	/**
	 * DeniedPermissions yields only those of the authority's required permissions that are not
	 * granted, so any element at all blocks the sync; the result is true only when that iterator
	 * is empty.
	 */
	protected boolean hasPermissions(String syncAuthority)
	{
		if (new DeniedPermissions(mContext, new AuthorityPermissions(mContext, syncAuthority)).iterator().hasNext())
		{
			Log2.error("org.dmfs.syncadapter.SyncAdapter", "insufficient permissions, not syncing");
			return false;
		}
		return true;
	}

	/**
	 * For every sync adapter registered for the account's type, an authority whose provider cannot
	 * be acquired is switched from syncable (1) to unknown (-1), so the framework stops scheduling
	 * syncs against an absent provider. Other syncable values are left as they are.
	 */
	private void resetSyncability(Context ctx, Account account)
	{
		ContentResolver resolver = ctx.getContentResolver();
		SyncAdapterType[] adapters = ContentResolver.getSyncAdapterTypes();
		for (SyncAdapterType adapter : adapters)
		{
			if (adapter.accountType.equals(account.type))
			{
				ContentProviderClient client = resolver.acquireContentProviderClient(adapter.authority);
				if (client == null)
				{
					if (ContentResolver.getIsSyncable(account, adapter.authority) == 1)
					{
						ContentResolver.setIsSyncable(account, adapter.authority, -1);
					}
				}
				else
				{
					// Acquiring the client was only a presence test, so it is released at once
					// rather than holding the provider open.
					client.release();
				}
			}
		}
	}

	/**
	 * Always logs the error, but notifies only when the last successful sync is more than three
	 * days old or the report_connection_timeouts preference is on, so short outages stay silent.
	 * An account with no stored success time gets about zero from getTimeSinceLastSync and is not
	 * notified unless the preference is set.
	 */
	private void notifyConnectionError(Throwable e, Account account)
	{
		Log2.error("org.dmfs.syncadapter.SyncAdapter", "connection error: " + e.getMessage(), e);
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
		if (getTimeSinceLastSync(account, "last_successfull_sync") > 3 * 24 * 60 * 60 * 1000 /* 3 days */ || prefs.getBoolean("report_connection_timeouts", false))
		{
			BugNotification.Builder builder = new BugNotification.Builder(mContext);
			// The id is the hash of the message text, with a null message hashed as "null", so a
			// repeated error updates the same notification instead of adding another.
			builder.setNotificationId(String.valueOf(e.getMessage()).hashCode());
			builder.setTitleResource(StringResourceIds.connection_error);
			builder.setTextFromResource(StringResourceIds.connection_error);
			builder.setTitleFromResource(StringResourceIds.connection_error);
			builder.setHtmlEnabled(true);
			builder.setMessage(mContext.getString(StringResourceIds.connection_error_message, e.getClass().getName() + ": " + e.getMessage(), account.name));
			builder.setSubtitleFromResource(StringResourceIds.touch_to_read_more);
			builder.setSignature(e.getMessage());
			builder.show();
		}
	}

	public BaseSyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
		mContext = context;
		mAccountManager = AccountManager.get(context);
	}

	/**
	 * Checks whether syncing is allowed on the active network, considering the given network flags.
	 * 
	 * @param syncFlags
	 *        Bit flags of the network types that may be used for syncing.
	 * @param backgroundDataPreference
	 *        The background data setting of the account.
	 * @return <code>true</code> if syncing is allowed on the active network.
	 */
	public static boolean isSyncAllowed(Context context, int syncFlags, boolean ignoreSchedule, String backgroundDataPreference)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Without an active network nothing is allowed, whatever the flags say.
		if (info == null)
		{
			return false;
		}
		int networkType = info.getType();
		int networkSubType = info.getSubtype();

		Log2.debug("org.dmfs.syncadapter.SyncAdapter",
			"background data setting: " + backgroundDataPreference + "  background data value:" + connectivityManager.getBackgroundDataSetting());
		Log2.debug("org.dmfs.syncadapter.SyncAdapter", "network type: " + networkType + "   newtork subtype: " + networkSubType + "   is connected: "
			+ info.isConnected() + "   is available: " + info.isAvailable());

		// offPeak needs the network to be available and either connected or the account to have no
		// background data preference (null or empty). With the preference "exceptwifi", WiFi and
		// Ethernet also pass when merely available.
		boolean offPeak = info.isAvailable() && (info.isConnected() || TextUtils.isEmpty(backgroundDataPreference));

		// Each non-mobile type is tested only if its bit is set (WiFi 0x08, Bluetooth 0x40,
		// Ethernet 0x80, WiMax 0x100); a type whose bit is clear ends at the final 0x80000000
		// test. With syncFlags -1, the default for an empty DATASERVICES, WiFi takes this branch
		// and the answer depends only on offPeak and the "exceptwifi" rule.
		if (networkType == ConnectivityManager.TYPE_WIFI && ((syncFlags & 0x08) != 0))
		{
			// WiFi
			return offPeak || info.isAvailable() && "exceptwifi".equals(backgroundDataPreference);
		}
		else if (networkType == ConnectivityManager.TYPE_BLUETOOTH && ((syncFlags & 0x40) != 0))
		{
			// Bluetooth
			return offPeak;
		}
		else if (networkType == ConnectivityManager.TYPE_ETHERNET && ((syncFlags & 0x80) != 0))
		{
			// Ethernet
			return offPeak || info.isAvailable() && "exceptwifi".equals(backgroundDataPreference);
		}
		else if (networkType == ConnectivityManager.TYPE_WIMAX && ((syncFlags & 0x100) != 0))
		{
			// WiMax
			return offPeak;
		}
		else if (networkType == ConnectivityManager.TYPE_MOBILE)
		{
			// use bit flags to match mobile subtypes

			Integer thisFlag = NETWORK_TYPE_FLAGS.get(networkSubType);
			// By precedence this is (offPeak && mapped && bit matches) || (unmapped && bit 31
			// set). A subtype mapped to 32 passes with syncFlags 0x20 when offPeak holds, while a
			// subtype absent from NETWORK_TYPE_FLAGS passes on the 0x80000000 bit alone, without
			// the offPeak test.
			return offPeak && thisFlag != null && (thisFlag & syncFlags) != 0 || (thisFlag == null && (syncFlags & 0x80000000) != 0);

		}
		// Any other network type, or a listed type whose bit is clear, is allowed only when bit
		// 0x80000000 is set; any negative syncFlags, such as -1, has it.
		return (syncFlags & 0x80000000) != 0;
	}

	/**
	 * Returns the number of milliseconds since the last successful sync process
	 */
	private long getTimeSinceLastSync(Account account, String key)
	{
		long ret = 0;
		String successDate = mAccountManager.getUserData(account, key);
		// ret holds the current epoch time before parsing, so a stored value that is not a number
		// leaves it at that huge figure, far above the three-day threshold in
		// notifyConnectionError.
		ret = System.currentTimeMillis();
		try
		{
			// A missing value subtracts the clock from itself and gives about zero, so an account
			// with no recorded success counts as just synced; otherwise the stored epoch
			// milliseconds are subtracted from now.
			ret = System.currentTimeMillis() - (successDate == null ? System.currentTimeMillis() : Long.parseLong(successDate));
		}
		catch (NumberFormatException e)
		{
			// set to something really large
		}
		// Divided by 3600 and then 1000, so the log shows whole hours, truncated.
		Log2.info("org.dmfs.syncadapter.SyncAdapter", "last successful sync was " + ret / 3600 / 1000 + " hours ago");
		return ret;
	}

	/**
	 * Returns the package of the first registered authenticator whose type equals accountType, or
	 * null if none does; onPerformSync compares it with its own package name.
	 */
	private String getAuthenticatorPackage(String accountType)
	{
		for (AuthenticatorDescription type : mAccountManager.getAuthenticatorTypes())
		{
			if (TextUtils.equals(type.type, accountType))
			{
				return type.packageName;
			}
		}
		return null;
	}

	private void scheduleSyncAlarm(Context context, Account account)
	{
		// Below Lollipop no alarm is set at all.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return;
		}

		// first alarm after twice the sync interval, then repeating with the sync interval
		long grace = new h.a.n.i.c.MappedOptional<>(Long::parseLong, new h.a.n.i.d.b_2<>(AccountManager.get(context).getUserData(account, "SYNCINTERVAL")))
			.value(12 * 60 * 60 * 1000L);
		// grace is the SYNCINTERVAL user data parsed with Long.parseLong, or 12 hours (43,200,000
		// ms) when that is absent. For example, 3,600,000 gives a first alarm after two hours and
		// then hourly repeats of an activity start for the SYNC action within this package.
		Intent syncRequest = new Intent("android.intent.action.SYNC");
		syncRequest.setPackage(context.getPackageName());
		// Request code 0x1 and FLAG_UPDATE_CURRENT give every run an equal PendingIntent, which is
		// what lets cancel find the earlier alarm.
		PendingIntent op = PendingIntent.getActivity(context, 0x1, syncRequest, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling before re-arming restarts the countdown on each run, so the alarm fires only
		// after twice the interval passes with no sync.
		alarmManager.cancel(op);

		// Inexact repeating lets the system batch the alarm, so it may fire later than the times
		// given.
		alarmManager.setInexactRepeating(0x1 /* RTC */, System.currentTimeMillis() + grace * 2, grace, op);
	}

	/**
	 * Reads the counter under key, adds one, stores it and returns the new value. An unparsable
	 * value starts from 0, while a missing counter starts from 4 and so becomes 5 at once. After a
	 * success has stored "0", successive failures return 1, 2, 3.
	 */
	private int incrementFailCounter(Account account, String key)
	{
		String currentFailCount = mAccountManager.getUserData(account, key);
		int failCount = 0;
		if (currentFailCount == null)
		{
			failCount = 4;
		}
		else
		{
			try
			{
				failCount = Integer.parseInt(currentFailCount);
			}
			catch (NumberFormatException e)
			{
			}
		}
		mAccountManager.setUserData(account, key, Integer.toString(++failCount));
		// Only logs when a counter was already stored.
		if (currentFailCount != null)
		{
			Log2.error("org.dmfs.syncadapter.SyncAdapter", "sync failed " + failCount + " time(s) in series. Failing counter: " + key);
		}
		return failCount;
	}

	/**
	 * Each attempt binds a fresh connection to this package's account service, picks the
	 * AuthorityService whose authority equals the given one and disconnects in finally, even on
	 * success. An InterruptedException is retried while i is above zero, so at most four attempts
	 * run (i = 3, 2, 1, 0) before it is rethrown; other exceptions propagate at once.
	 */
	public AuthorityService fetchAccountService(Account account, String authority) throws RemoteException, ServiceException, ModelException,
		InterruptedException, TimeoutException
	{
		for (int i = 3; ; i--)
		{
			FutureServiceConnection<AccountService> accountService = new ServiceBinder<>(getContext(),
				new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(getContext().getPackageName()), AccountService.Stub::asInterface);

			try
			{
				// The filter keeps only entries whose authority() equals the requested authority,
				// and the first of them is returned.
				FilteringIterator<AuthorityService> authorityServices = new FilteringIterator<>(
					accountService.service(100_000).getAccount(account).getProvider().r(),
					parcelable -> authority.equals(parcelable.authority()));
				return authorityServices.next();
			}
			catch (InterruptedException e)
			{
				if (i <= 0)
				{
					throw e;
				}
				// Waits a random 10 to 159 ms before the next attempt.
				Thread.sleep((long) (Math.random() * 150) + 10);
			}
			finally
			{
				accountService.disconnect();
			}
		}
	}

	/**
	 * Has effect only while performSyncWork runs: onPerformSync clears the flag just before that
	 * call and, if the pass completes, runs one extra pass when it is set.
	 */
	protected void markResyncNeeded()
	{
		mResyncRequested = true;
	}

	/**
	 * Matches both name and type among the accounts of that type, so the result is true only while
	 * the account still exists in AccountManager.
	 */
	protected boolean hasAccount(Account account)
	{
		Account[] accounts = mAccountManager.getAccountsByType(account.type);
		for (Account acc : accounts)
		{
			if (acc.name.equals(account.name) && acc.type.equals(account.type))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The actual sync work must be done in this method.
	 * 
	 * @param account
	 *        The account that should be synchronized
	 * @param extras
	 *        Extra data passed to the sync adapter
	 * @param authority
	 *        The authority to be synchronized
	 * @param provider
	 *        A ContentProviderClient
	 * @param syncResult
	 *        SyncResult - The SyncAdapter is required to set error flags in here to signal any problems back to Android in case there's a retry
	 * @param authHandler
	 *        The authentication handler used to acquire authentication tokens
	 * @return true if the sync was completed, or false if it was not complete and another sync is needed
	 * @throws Exception
	 */
	protected abstract boolean performSyncWork(final Account account, final Bundle extras, final String authority,
		final ContentProviderClient provider, final SyncResult syncResult, HttpAuthHandler authHandler) throws Exception;

	/**
	 * Order matters: the channel and device checks, the alarm and logging come first, then a try
	 * whose finally closes Log2 wraps repairs, gating, authentication and the work itself. Returns
	 * after logging is set up still pass through that finally.
	 */
	@Override
	public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider,
		final SyncResult syncResult)
	{
		// The sync_errors channel must exist on Android O and later before the certificate and
		// authentication notifications below are posted; creating it again on each run only
		// updates its name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel notificationChannel = new NotificationChannel("sync_errors", mContext.getString(StringResourceIds
				.taltevel_notification_category_sync_errors), NotificationManager.IMPORTANCE_DEFAULT);

			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		AppOnSdWarning.showWarningIfOnSdCard(mContext);

		// first of all check if this is a valid device
		if (!DeviceFingerprint.isKnownDevice(mContext))
		{
			// don't sync anything
			Log2.error("org.dmfs.syncadapter.SyncAdapter", "invalid device");
			// show warning
			BugNotification.Builder builder = new BugNotification.Builder(mContext);
			// An unrecognised device ends the run here with a notification, before the alarm is
			// scheduled or logging is set up.
			builder.setMessage("not syncing - invalid device");
			builder.show();
			return;
		}

		// Re-armed on every run, so the fallback alarm always counts from the latest sync.
		scheduleSyncAlarm(getContext(), account);

		// initialize file logging
		final SharedPreferences prefs = mContext.getSharedPreferences(mContext.getApplicationContext().getPackageName() + "_preferences",
			Context.MODE_PRIVATE);
		// file_log_count defaults to 20 and is lowered by one, never below 0.
		Log2.setFileLogCount(mContext, Math.max(prefs.getInt("file_log_count", 20) - 1, 0));
		try
		{
			// With the default value 8 no file log is opened, the file log count becomes 0 and
			// Log2's level is 6; any other value opens a file log for this authority and sets the
			// level to 1. Only an IOException from opening is caught.
			int logLevel = Integer.parseInt(prefs.getString("file_log_level", String.valueOf(8)));
			if (logLevel != 8)
			{
				Log2.open(mContext, authority);
				Log2.setLogLevel(1);
			}
			else
			{
				Log2.setFileLogCount(mContext, 0);
				Log2.setLogLevel(6);
			}
			Log2.setFileLogLevel(logLevel);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// The finally at the end closes Log2 on every path out of this try, including the early
		// returns for push, connectivity and a refreshed token.
		try
		{
			// Runs before any gating, so missing providers are marked unknown even when this run
			// stops early.
			resetSyncability(getContext(), account);

			// Applies on API 19, and on API 20 to 22 when the manufacturer is samsung, and only if
			// the workaround package resource is non-empty; the package is only looked up here.
			if ((Build.VERSION.SDK_INT == 19 || (Build.VERSION.SDK_INT > 19 && Build.VERSION.SDK_INT < 23 && "samsung".equalsIgnoreCase(Build.MANUFACTURER)))
				&& !TextUtils.isEmpty(mContext.getString(StringResourceIds.jb_bug_workaround_app)))
			{

				// workaround app
				try
				{
					mContext.getPackageManager().getApplicationInfo(mContext.getString(StringResourceIds.jb_bug_workaround_app), 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// A missing workaround app yields a notification with a fixed id and
					// signature, so repeated runs update the same one; the sync still goes on.
					Log2.debug("org.dmfs.syncadapter.SyncAdapter", "Workaround app not found");
					BugNotification.Builder builder = new BugNotification.Builder(mContext);
					builder.setTitleFromResource(StringResourceIds.kitkat_bug_title);
					builder.setTextFromResource(StringResourceIds.kitkat_bug_title);
					builder.setTitleResource(StringResourceIds.kitkat_bug_title);
					builder.setSubtitleFromResource(StringResourceIds.touch_to_read_more);
					builder.setMessage(mContext.getString(StringResourceIds.kitkat_bug_message, mContext.getString(StringResourceIds.app_name),
						mContext.getString(StringResourceIds.jb_bug_workaround_app), mContext.getString(StringResourceIds.jb_bug_workaround_app_name)));
					builder.setHtmlEnabled(true);
					builder.setForceShow(true);
					builder.setSignature("KITKAT_BUG");
					builder.setNotificationId(92732333);
					builder.setHideDeviceInfo(true);
					builder.setSendButtonVisible(false);
					builder.show();
				}
			}

			// Below Android O, when another package owns the authenticator for this account type,
			// the workaround service is started and ownership is polled every 5 seconds, at most
			// 10 times. This can block the sync thread for up to 50 seconds.
			if (!mContext.getPackageName().equals(getAuthenticatorPackage(account.type)) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O))
			{
				// for some reason we're not the authenticator, refer to workaround app
				Log2.warn("org.dmfs.syncadapter.SyncAdapter", "we're not authenticator, kicking workaround app in the ***");

				try
				{
					Intent initWorkaround = new Intent("org.dmfs.jb_workaround.INIT");
					initWorkaround.setPackage(mContext.getString(StringResourceIds.jb_bug_workaround_app));
					mContext.startService(initWorkaround);

					for (int timeout = 10; !mContext.getPackageName().equals(getAuthenticatorPackage(account.type)) && timeout-- > 0;)
					{
						Thread.sleep(5000);
					}
				}
				catch (Exception e)
				{
					// Any failure here, including an interrupted sleep, is only logged, and the
					// sync continues whether or not ownership changed.
					Log2.warn("org.dmfs.syncadapter.SyncAdapter", "could not init workaround app", e);
				}
			}

			// Do we need to check if push is enabled?
			String enablePush = mAccountManager.getUserData(account, "enable_push");
			// A push-triggered sync is dropped when enable_push is not "true", unless it is absent
			// and the default_enable_push resource is "true". A null value with that default
			// "true" syncs, while "false" never does; syncs not triggered by push skip this test.
			if (PushClient.isPushTrigger(extras)
				&& !Boolean.parseBoolean(enablePush)
				&& !(enablePush == null && Boolean.parseBoolean(mContext.getString(StringResourceIds.default_enable_push))))
			{
				Log2.info("org.dmfs.syncadapter.SyncAdapter", "push is disabled - not syncing on push trigger");
				return;
			}

			int networkFlags = -1;
			String syncFlagsStr = mAccountManager.getUserData(account, "DATASERVICES");
			// An empty or absent DATASERVICES value becomes -1, all bits set, which allows every
			// network type that passes the offPeak checks.
			networkFlags = TextUtils.isEmpty(syncFlagsStr) ? -1 : Integer.parseInt(syncFlagsStr);
			String honourBackgroundDataSetting = mAccountManager.getUserData(account, "HONOURBACKGROUNDDATA");
			// The same test is repeated in the network error handlers below, so errors are
			// reported only while the network still allows syncing.
			if (!isSyncAllowed(mContext, networkFlags, !extras.getBoolean("REQUESTAUTOSYNC", false), honourBackgroundDataSetting))
			{
				Log2.info("org.dmfs.syncadapter.SyncAdapter", "insufficient connectivity: not syncing " + account.name);
				return;
			}

			Log2.debug("org.dmfs.syncadapter.SyncAdapter", "starting sync ...");

			final String authTokenType;
			// check if have an authtoken type set
			String curAuthTokenType = mAccountManager.getUserData(account, "authtoken_type");
			// The type is normalised and written back so later runs read the stored form. null
			// becomes "password:", a value without a colon gets one appended ("password" becomes
			// "password:"), and a google.com OAuth2 type ending in a colon loses it
			// ("oauth2:google.com:" becomes "oauth2:google.com").
			if (curAuthTokenType == null)
			{
				// set default authentication scheme to "password:"
				curAuthTokenType = "password:";
				mAccountManager.setUserData(account, "authtoken_type", curAuthTokenType);
			}

			if (!curAuthTokenType.contains(":"))
			{
				authTokenType = curAuthTokenType + ":";
				mAccountManager.setUserData(account, "authtoken_type", authTokenType);
			}
			else if (curAuthTokenType.startsWith("oauth2:google.com") && curAuthTokenType.endsWith(":"))
			{
				// strip the trailing ":"
				authTokenType = curAuthTokenType.substring(0, curAuthTokenType.length() - 1);
				mAccountManager.setUserData(account, "authtoken_type", authTokenType);

			}
			else
			{
				// we're good
				authTokenType = curAuthTokenType;
			}

			// Declared outside the try so the authentication error handler can ask it to refresh
			// the token.
			AbstractTokenAuthenticator auth = null;
			try
			{
				AuthTokenSourceFactory factory = AuthTokenSourceFactory.forType(mContext, authTokenType);
				// If no factory handles the type, password auth is used and "password:" is stored;
				// the local authTokenType keeps the earlier value, which the token refresh below
				// passes to blockingGetAuthToken.
				if (factory == null)
				{
					// no authenticator for this authtoken type, assume basic auth
					factory = AuthTokenSourceFactory.forType(mContext, "password:");
					mAccountManager.setUserData(account, "authtoken_type", "password:");
				}
				auth = factory.authenticator(mContext, account);
				// this is the actual authentication handler
				HttpAuthHandler authHandler = ((AuthTokenSource) auth).getAuthHandler(mContext);
				// Reset right before the work, so only a markResyncNeeded call made during this
				// pass counts.
				mResyncRequested = false;

				if (!performSyncWork(account, extras, authority, provider, syncResult, authHandler))
				{
					Log2.debug("org.dmfs.syncadapter.SyncAdapter", "sync incomplete - triggering another sync");
					// REDUCESYNCSET is halved on each incomplete pass and removed once it is 2 or
					// less, e.g. 8, then 4, then 2, then gone, so the value raised by the
					// out-of-memory handler comes back down. The changed extras go to the
					// immediate follow-up sync.
					if (extras.getInt("org.dmfs.syncadapter.REDUCESYNCSET") > 2)
					{
						extras.putInt("org.dmfs.syncadapter.REDUCESYNCSET", extras.getInt("org.dmfs.syncadapter.REDUCESYNCSET") / 2);
					}
					else
					{
						extras.remove("org.dmfs.syncadapter.REDUCESYNCSET");
					}
					// moreRecordsToGet tells the sync framework that this run did not finish.
					syncResult.moreRecordsToGet = true;
					// request immediate sync
					ContentResolver.requestSync(account, authority, extras);
				}
				else
				{
					// The extra pass runs once, without REDUCESYNCSET and the upload flag; if it
					// is incomplete too, another sync is requested as above.
					if (mResyncRequested)
					{
						Log2.debug("org.dmfs.syncadapter.SyncAdapter", "immediate resync necessary");
						extras.remove("org.dmfs.syncadapter.REDUCESYNCSET");
						extras.remove(ContentResolver.SYNC_EXTRAS_UPLOAD);
						if (!performSyncWork(account, extras, authority, provider, syncResult, authHandler))
						{
							syncResult.moreRecordsToGet = true;
							ContentResolver.requestSync(account, authority, extras);
						}
					}

					// Only syncs without the SYNC_PENDING_OPERATIONS and SYNC_COLLECTIONS extras
					// reset the counters and update the success time that notifyConnectionError
					// reads. Storing "0" for sync_bind_fail_count makes the next bind failure
					// count from 1.
					if (!extras.containsKey("org.dmfs.SYNC_PENDING_OPERATIONS")
						&& !extras.containsKey("org.dmfs.SYNC_COLLECTIONS"))
					{
						// reset fail counter on success
						mAccountManager.setUserData(account, "sync_fail_count", "0");
						mAccountManager.setUserData(account, "last_successfull_sync", Long.toString(System.currentTimeMillis()));
						mAccountManager.setUserData(account, "sync_bind_fail_count", "0");
					}

					// The completion broadcast is limited to this package and carries the account
					// and authority.
					Intent cpNotify = new Intent("org.dmfs.android.contacts.SYNC_COMPLETE");
					cpNotify.putExtra("account", account);
					cpNotify.putExtra("authority", authority);
					cpNotify.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(cpNotify);
					Log2.info("org.dmfs.syncadapter.SyncAdapter", "sync complete");
				}
				// Clearing drops the counts performSyncWork recorded, so no error counters reach
				// the framework from a pass that returned normally; moreRecordsToGet is not part
				// of stats and stays set.
				syncResult.stats.clear();
			}
			catch (OutOfMemoryError e)
			{
				// REDUCESYNCSET doubles on each out-of-memory error: 0 becomes 2, then 4, 8, 16,
				// 32, 64 and 128. That makes seven retries, and an error while the value is 128
				// gives up with a bug notification.
				if (extras.getInt("org.dmfs.syncadapter.REDUCESYNCSET") > 64)
				{
					// give up, something really went wrong
					new BugNotification.Builder(mContext, e).show();
					Log2.debug("org.dmfs.syncadapter.SyncAdapter", " " + e.getMessage(), e);
				}
				else
				{
					Log2.error("org.dmfs.syncadapter.SyncAdapter", "out of memory! Triggering another sync with smaller sync set");
					if (extras.getInt("org.dmfs.syncadapter.REDUCESYNCSET") != 0)
					{
						extras.putInt("org.dmfs.syncadapter.REDUCESYNCSET", extras.getInt("org.dmfs.syncadapter.REDUCESYNCSET") * 2);
					}
					else
					{
						extras.putInt("org.dmfs.syncadapter.REDUCESYNCSET", 2);
					}
					ContentResolver.requestSync(account, authority, extras);
				}
			}
			catch (SSLException e)
			{
				// Marks a soft I/O error with the same delay as the other network failures,
				// whether or not a certificate is found.
				syncResult.stats.numIoExceptions = 1;
				syncResult.delayUntil = 600;

				// Accepting the certificate is offered only when the allow_accept_certificate
				// resource is "true"; otherwise the error is handled like a connection error.
				if (Boolean.parseBoolean(mContext.getString(StringResourceIds.allow_accept_certificate)))
				{
					Certificate serverCert = null;
					Throwable asException = e;

					// The exception itself can carry the server certificate, though the cause walk
					// below may still replace it.
					if (asException instanceof CertificateCarrierException)
					{
						serverCert = ((CertificateCarrierException) asException).getCertificate();
					}

					// look for the rejected certificate in the cause chain
					while (asException != null)
					{
						if (asException instanceof CertificateException)
						{
							asException = asException.getCause();
							if (asException instanceof CertPathValidatorException)
							{
								CertPath certPath = ((CertPathValidatorException) asException).getCertPath();
								if (certPath != null)
								{
									serverCert = certPath.getCertificates().get(0);
									break;
								}
							}
							if (asException == null)
							{
								break;
							}
						}

						asException = asException.getCause();
					}

					if (serverCert != null)
					{
						// The notification opens this package's accept-certificate screen with the
						// account, its URL as data and the certificate, which is Serializable and
						// so fits in the extras.
						Intent trustCertIntent = new Intent("org.dmfs.carddav.authenticator.ACCEPT_CERTIFICATE");
						trustCertIntent.setPackage(mContext.getPackageName());
						trustCertIntent.putExtra("org.dmfs.ACCOUNT", account);
						trustCertIntent.setData(Uri.parse(mAccountManager.getUserData(account, "URL")));
						trustCertIntent.putExtra("org.dmfs.CERT", serverCert);

						NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "sync_errors");

						builder.setAutoCancel(true);
						builder.setTicker(mContext.getString(StringResourceIds.notification_certificate_error));
						builder.setContentIntent(PendingIntent.getActivity(mContext, 0, trustCertIntent, PendingIntent.FLAG_UPDATE_CURRENT));
						builder.setSmallIcon(android.R.drawable.stat_notify_error);
						builder.setContentTitle(mContext.getString(StringResourceIds.notification_certificate_error));
						builder.setContentText(mContext.getString(StringResourceIds.touch_to_read_more));
						NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

						// Id 78979 is shared with the authentication error notification, so each
						// replaces the other.
						notificationManager.notify(78979, builder.build());
					}
				}
				else
				{
					// Reported only while the network still allows syncing, so a failure caused by
					// losing connectivity stays silent.
					if (isSyncAllowed(mContext, networkFlags, !extras.getBoolean("REQUESTAUTOSYNC", false), honourBackgroundDataSetting))
					{
						notifyConnectionError(e, account);
					}
				}
			}
			catch (ConnectTimeoutException | UnknownHostException | SocketTimeoutException | SocketException | ConnectionException e)
			{
				// we should retry later
				if (isSyncAllowed(mContext, networkFlags, !extras.getBoolean("REQUESTAUTOSYNC", false), honourBackgroundDataSetting))
				{
					notifyConnectionError(e, account);
				}
				// A non-zero numIoExceptions makes SyncResult report a soft error, which the
				// framework retries later.
				syncResult.stats.numIoExceptions = 1;
				syncResult.delayUntil = 600;
			}
			catch (IOException e)
			{
				// we should retry later
				if (isSyncAllowed(mContext, networkFlags, !extras.getBoolean("REQUESTAUTOSYNC", false), honourBackgroundDataSetting))
				{
					// Any other I/O failure gets the same handling as the network exceptions
					// above.
					notifyConnectionError(e, account);
				}
				syncResult.stats.numIoExceptions = 1;
				syncResult.delayUntil = 600;
			}
			catch (DavWrapperException | TokenException e)
			{
				// Authenticators that support refresh get one silent retry: the cached token is
				// invalidated and a new one fetched synchronously. Success ends the run without a
				// notification and leaves the work to the next sync.
				if (auth != null && auth.supportsRefresh())
				{
					try
					{
						auth.invalidateToken(mContext, account);
						// Passing true lets the authenticator notify the user itself when it needs
						// input; a null token becomes a TokenException so it falls through to the
						// notification below.
						String authToken = mAccountManager.blockingGetAuthToken(account, authTokenType, true);
						if (authToken == null)
						{
							throw new TokenException("couldn't get auth token");
						}
						// got a new token, no need to bother the user
						return;
					}
					catch (OperationCanceledException | AuthenticatorException | IOException | TokenException e2)
					{
						Log2.error("org.dmfs.syncadapter.SyncAdapter", "authentication error " + e2.getMessage(), e2);
					}
				}

				// Show notification for manual resolution
				Intent accountError = new Intent().setComponent(new ComponentName(mContext, "com.taltevel.smoothsetup.SmoothUpdateAuthDispatchActivity"));
				accountError.putExtra("account", account);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "sync_errors");

				builder.setAutoCancel(true);
				builder.setTicker(mContext.getString(StringResourceIds.authentication_error));
				builder.setContentIntent(PendingIntent.getActivity(mContext, 0, accountError, PendingIntent.FLAG_UPDATE_CURRENT));
				builder.setSmallIcon(android.R.drawable.stat_notify_error);
				builder.setContentTitle(mContext.getString(StringResourceIds.authentication_error));
				builder.setContentText(mContext.getString(StringResourceIds.touch_to_read_more));
				NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

				// Same id as the certificate notification, so only the latest of the two is shown.
				notificationManager.notify(78979, builder.build());
				Log2.error("org.dmfs.syncadapter.SyncAdapter", "authentication error " + e.getMessage(), e);
			}
			catch (ForbiddenException | AuthenticatorException | SecurityException | InterruptedException e)
			{
				// These failures notify only once the counter reaches 3: after a success stored
				// "0", the third failure in a row shows notification 998, while a counter never
				// stored starts at 4 and notifies on the first.
				int failCount = incrementFailCounter(account, "sync_bind_fail_count");
				if (failCount >= 3 /* 3 times */)
				{
					Log2.error("org.dmfs.syncadapter.SyncAdapter", " " + e.getMessage(), e);
					BugNotification.Builder builder = new BugNotification.Builder(mContext, e);
					builder.setNotificationId(998);
					// HTML rendering is enabled only when the message contains a closing tag.
					builder.setHtmlEnabled(e.getMessage() != null && e.getMessage().contains("</"));
					builder.setSubtitleFromResource(StringResourceIds.touch_to_read_more);
					builder.show();
				}
			}
			catch (Exception e)
			{
				// a serious error happened. This is most probably a bug (either in the client library or in the server)
				Log2.error("org.dmfs.syncadapter.SyncAdapter", " " + e.getMessage(), e);
				// Catch-all for anything else thrown by authenticator setup or the work, reported
				// under id 999.
				BugNotification.Builder builder = new BugNotification.Builder(mContext, e);
				builder.setNotificationId(999);
				builder.setHtmlEnabled(e.getMessage() != null && e.getMessage().contains("</"));
				builder.setSubtitleFromResource(StringResourceIds.touch_to_read_more);
				builder.show();
			}
		}
		finally
		{
			try
			{
				// Pairs with Log2.open above; an IOException while closing is only printed.
				Log2.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}

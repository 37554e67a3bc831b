/*
 * Checks the external-storage warning raised during a calendar sync. The app's package info is
 * flagged as installed on external storage, and a CalDavSyncAdapter sync runs on a background
 * thread. The notification it posts opens AppOnSdWarning. After don't-show-again is ticked and OK
 * pressed there, a second sync must post no notification under that id.
 */
package org.dmfs.appOnSdWarning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;


/**
 * A sync of the app installed on external storage warns about it; the warning, once the user chose not to see it again, stays away.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOnSdWarningTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);


	@Test
	public void syncWarnsUntilTheUserOptsOut() throws Exception
	{
		// Sets FLAG_EXTERNAL_STORAGE on the package info the shadow package manager hands out, so
		// the app reads itself as installed on external storage.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		// the sync stops at the missing account service, after the check
		shadowOf(app).declareActionUnbindable("com.taltevel.action.ACCOUNT_SERVICE");
		// Declares no sync adapter types for this run.
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);

		sync();
		Notification warning = shadowOf(notifications).getNotification(8912792);
		assertEquals(app.getString(StringResourceIds.app_on_sd_warning_title), shadowOf(warning).getContentTitle());

		// The activity is built from the intent saved in the notification's PendingIntent, as
		// tapping the notification would start it.
		AppOnSdWarning activity = Robolectric.buildActivity(AppOnSdWarning.class, shadowOf(warning.contentIntent).getSavedIntent()).setup().get();
		assertTrue(((TextView) activity.findViewById(ViewIds.tv_message)).getText().toString().contains("external storage"));
		((CheckBox) activity.findViewById(ViewIds.cb_dont_show_again)).setChecked(true);
		// the OK button
		((ViewGroup) activity.findViewById(ViewIds.tv_message).getParent()).getChildAt(2).performClick();
		assertTrue(activity.isFinishing());
		// Without this, the first warning would still be found under the same id, and the null
		// check after the second sync could not pass.
		notifications.cancelAll();

		sync();
		assertNull(shadowOf(notifications).getNotification(8912792));
	}


	private void sync() throws Exception
	{
		Account account = new Account("alice", app.getString(StringResourceIds.account_type));
		// The sync runs on its own thread so the loop below can keep draining the main looper
		// while it runs; the null argument is the content provider client.
		Thread sync = new Thread(() -> new CalDavSyncAdapter(app, true).onPerformSync(account, new Bundle(), CalendarContract.AUTHORITY, null,
			new SyncResult()));
		sync.start();
		// Alternates draining the main looper with 10 ms joins until the sync thread ends, with no
		// time limit.
		while (sync.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			sync.join(10);
		}
	}
}

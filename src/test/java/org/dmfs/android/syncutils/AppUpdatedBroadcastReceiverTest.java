/*
 * Tests what ACTION_MY_PACKAGE_REPLACED does depending on master sync. With master sync off, a
 * notification with id 989072349 must show the sync-disabled title. Sending its content intent
 * must turn master sync on and replace that notification, under the same id, with the sync-enabled
 * title. With master sync on, nothing may be posted under that id.
 */
package org.dmfs.android.syncutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * After an update with master sync off the app posts its notice; the notice turns master sync on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdatedBroadcastReceiverTest
{
	@Test
	public void updateWithSyncOffShowsTheNoticeThatTurnsSyncOn() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Master sync is switched off before the broadcast, since the notice is expected only in
		// that case.
		ContentResolver.setMasterSyncAutomatically(false);

		// The broadcast is limited to the app's own package, which is how this action reaches an
		// updated app.
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		Notification notice = shadowOf(notifications).getNotification(989072349);
		assertEquals(app.getString(org.dmfs.carddav.lib.R.string.sync_disabled_notification_title), shadowOf(notice).getContentTitle());

		// touching it sends the broadcast that turns master sync on
		notice.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		// The same id now carries the enabled title, so the notice is updated in place rather than
		// a second one posted.
		assertEquals(app.getString(org.dmfs.carddav.lib.R.string.sync_enabled_notification_title),
			shadowOf(shadowOf(notifications).getNotification(989072349)).getContentTitle());
	}


	@Test
	public void updateWithSyncOnShowsNothing()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Set explicitly so this test does not depend on the master-sync default.
		ContentResolver.setMasterSyncAutomatically(true);
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(989072349));
	}
}

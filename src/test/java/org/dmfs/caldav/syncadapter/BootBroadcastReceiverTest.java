/*
 * Stores one account of the app's type whose user data asks for periodic sync every hour, then
 * sends the boot broadcast. It checks that a repeating alarm was armed with that interval and with
 * a pending intent aimed at AutoSyncBroadcastReceiver. The broadcast is only delivered once the
 * main looper is idled, so the alarm check must come after that step.
 */
package org.dmfs.caldav.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


/**
 * After a reboot the auto-sync alarm of the accounts with periodic sync is armed again.
 */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest
{
	@Test
	public void bootArmsTheAutoSyncAlarm()
	{
		Application app = RuntimeEnvironment.getApplication();
		Bundle userData = new Bundle();
		userData.putString("PERIODICSYNC", "true");
		// The interval is in milliseconds: 3600000 is 60 × 60 × 1000, one hour, the value the
		// alarm must repeat at.
		userData.putString("SYNCINTERVAL", "3600000");
		AccountManager.get(app).addAccountExplicitly(new Account("alice", app.getString(StringResourceIds.account_type)), null, userData);

		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// the manifest declares the receiver for it
		assertTrue(shadowOf(app).getReceiversForIntent(boot).stream().anyMatch(receiver -> receiver instanceof BootBroadcastReceiver));
		app.sendBroadcast(boot);
		// Robolectric queues broadcasts on the main looper; without idling, the receiver would not
		// have run and no alarm would be scheduled.
		shadowOf(Looper.getMainLooper()).idle();

		// If nothing was armed, getNextScheduledAlarm gives null, and the next line then fails
		// with a NullPointerException rather than an assertion message.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(3600000L, alarm.getIntervalMs());
		assertEquals(AutoSyncBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}

/*
 * Checks how the boot-completed broadcast depends on the copy state kept in CopiedContactStore.
 * One test records a copy entry and expects DisplayProgressActivity to start, carrying a
 * CopyWorkerService intent with the action "boot". The other sends the broadcast with an empty
 * store and expects no activity to start.
 */
package org.dmfs.android.contactutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.dmfs.android.contactutils.gui.DisplayProgressActivity;
import org.dmfs.android.contactutils.service.CopyWorkerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.model.CopiedContactStore;


/**
 * After a reboot a copy left unfinished is resumed through the progress screen; without one nothing starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest
{
	@Test
	public void bootResumesAnUnfinishedCopy()
	{
		Application app = RuntimeEnvironment.getApplication();
		CopiedContactStore store = new CopiedContactStore(app);
		store.open();
		// Records one copy entry before the broadcast; the test treats it as the unfinished copy
		// the receiver should resume. The store is closed again before the receiver runs.
		store.insertOrUpdate(7, 12, null, new Account("jane", "com.example"), 12, false, true, false);
		store.close();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcast receivers run on the main looper, so it must be drained before any started
		// activity can be read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DisplayProgressActivity.class.getName(), started.getComponent().getClassName());
		// The worker's start intent is nested in the activity intent under this extra, so the
		// progress screen is what hands it on to CopyWorkerService.
		Intent resume = started.getParcelableExtra("extra_service_start_intent");
		assertEquals(CopyWorkerService.class.getName(), resume.getComponent().getClassName());
		assertEquals("boot", resume.getAction());
	}


	@Test
	public void bootWithoutPendingCopyStartsNothing()
	{
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing recorded in the store, the queue of started activities stays empty and
		// getNextStartedActivity returns null.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

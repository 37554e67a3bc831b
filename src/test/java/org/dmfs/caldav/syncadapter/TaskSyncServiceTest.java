/*
 * Runs the task sync adapters of TaskSyncService and MirakelSyncService against a local Radicale
 * server and checks tasks on both sides. setUp fills one VTODO collection with two tasks and
 * installs TaskProviderStub under two authorities. It then adds the account and, for each
 * authority, stores a task list pointing at that collection and marks the account syncable. Tests
 * sync, change tasks locally through the ContentResolver or remotely through put, sync again and
 * compare, with tasks() and id() reading rows back from the provider.
 */
package org.dmfs.caldav.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.providers.tasks.TaskProviderStub;

import java.util.ArrayList;
import java.util.List;

import org.dmfs.tasks.TaskListStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import shared.tasks.contract.TaskContract;
import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * Task sync through the sync adapters of {@link TaskSyncService} and {@link MirakelSyncService}, as the host starts them, between
 * Radicale and the task provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSyncServiceTest
{
	/**
	 * The two authorities the provider class is installed under; task lists, syncable flags and
	 * sync adapter types are set up for both.
	 */
	private final static String OPENTASKS = "org.dmfs.tasks";
	private final static String MIRAKEL = "de.azapps.mirakel.provider";

	private Radicale radicale;
	private Application app;
	private Account account;


	@Before
	public void setUp() throws Exception
	{
		radicale = Radicale.start("alice", "secret");
		radicale.createCalendar("alice", "todo", "Todo", "#FF0000FF", "VTODO");
		// Report is due in the future with priority 1; Milk is already completed, so the first
		// sync brings one open and one completed task.
		put("report.ics", "BEGIN:VTODO\r\nUID:report\r\nDTSTAMP:20240101T000000Z\r\nDUE:20300101T100000Z\r\nPRIORITY:1\r\nSUMMARY:Report\r\nEND:VTODO\r\n");
		put("milk.ics", "BEGIN:VTODO\r\nUID:milk\r\nDTSTAMP:20240101T000000Z\r\nCOMPLETED:20240102T080000Z\r\nSTATUS:COMPLETED\r\n"
			+ "SUMMARY:Milk\r\nEND:VTODO\r\n");
		app = RuntimeEnvironment.getApplication();
		// Each call installs its own provider instance, so rows of the two authorities are kept
		// apart.
		Robolectric.setupContentProvider(TaskProviderStub.class, OPENTASKS);
		Robolectric.setupContentProvider(TaskProviderStub.class, MIRAKEL);
		SyncHost.bindAccountService(app);

		// the account and its task list as the setup screens store them
		Bundle userData = new Bundle();
		userData.putString("HOST", radicale.url());
		userData.putString("URL", radicale.url() + "alice/todo/");
		userData.putString("USER", "alice");
		userData.putString("RO", "false");
		account = SyncHost.addAccount(app, "alice", "secret", userData);
		for (String authority : new String[] { OPENTASKS, MIRAKEL })
		{
			TaskListStore lists = new TaskListStore(app, account.name, account.type, authority);
			// The list's sync id is "caldav" plus the server URL without its first four characters
			// plus the collection path; 0xffff0000 is the ARGB form of the collection's
			// "#FF0000FF".
			lists.insertList("Todo", "caldav" + radicale.url().substring(4) + "alice/todo/", 0xffff0000, true);
			lists.applyBatches();
			// A syncable value of 1 lets the host run the adapter for this authority.
			ContentResolver.setIsSyncable(account, authority, 1);
		}
		// the host knows the sync adapters from the manifest
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(OPENTASKS, account.type, true, true),
			new SyncAdapterType(MIRAKEL, account.type, true, true) });
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	@Test
	public void tasksAreSyncedBothWays() throws Exception
	{
		SyncHost.sync(TaskSyncService.class, OPENTASKS, account, new Bundle());
		// Milk has status 2 and its COMPLETED time in epoch milliseconds; Report has status 0,
		// priority 1 and its DUE in epoch milliseconds; Milk, which has no PRIORITY, still gets
		// priority 0.
		assertEquals("[Milk priority 0 status 2 completed 1704182400000, Report due 1893492000000 priority 1 status 0]", tasks(OPENTASKS));

		// a local insert and a local completion
		ContentResolver resolver = app.getContentResolver();
		ContentValues task = new ContentValues();
		task.put("list_id", id(TaskContract.TaskLists.getContentUri(OPENTASKS), null));
		task.put("title", "Call Bob");
		resolver.insert(TaskContract.Tasks.getContentUri(OPENTASKS), task);
		ContentValues done = new ContentValues();
		done.put("status", 2);
		// 1704189600000 is 7200000 ms, two hours, after Milk's completion value 1704182400000, so
		// Report's uploaded COMPLETED time must be two hours later than Milk's.
		done.put("completed", 1704189600000L);
		resolver.update(ContentUris.withAppendedId(TaskContract.Tasks.getContentUri(OPENTASKS), id(TaskContract.Tasks.getContentUri(OPENTASKS),
			"title=?", "Report")), done, null, null);

		SyncHost.sync(TaskSyncService.class, OPENTASKS, account, new Bundle());
		String report = radicale.request("alice", "secret", "GET", "alice/todo/report.ics", null, null);
		assertTrue(report, report.contains("STATUS:COMPLETED") && report.contains("COMPLETED:20240102T100000Z"));
		String calendar = radicale.request("alice", "secret", "GET", "alice/todo/", null, null);
		assertTrue(calendar, calendar.contains("SUMMARY:Call Bob"));
		// All three tasks, Milk, Report and Call Bob, listed by _id, must have _dirty back at 0
		// after the upload.
		assertEquals("[0, 0, 0]", SyncHost.column(app, TaskContract.Tasks.getContentUri(OPENTASKS), "_dirty", null, "_id"));
	}


	/**
	 * A task that ends by its duration keeps the duration on the server when it is changed on the device.
	 */
	@Test
	public void aChangedTaskKeepsItsDuration() throws Exception
	{
		// Gym's end is given by DTSTART plus a DURATION of one hour, not by DUE.
		put("gym.ics", "BEGIN:VTODO\r\nUID:gym\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:20300101T070000Z\r\nDURATION:PT1H\r\nSUMMARY:Gym\r\nEND:VTODO\r\n");
		SyncHost.sync(TaskSyncService.class, OPENTASKS, account, new Bundle());
		ContentValues title = new ContentValues();
		title.put("title", "Gym and sauna");
		app.getContentResolver().update(ContentUris.withAppendedId(TaskContract.Tasks.getContentUri(OPENTASKS), id(TaskContract.Tasks.getContentUri(
			OPENTASKS), "title=?", "Gym")), title, null, null);

		SyncHost.sync(TaskSyncService.class, OPENTASKS, account, new Bundle());
		String gym = radicale.request("alice", "secret", "GET", "alice/todo/gym.ics", null, null);
		// The upload must carry the new title and still DURATION:PT1H.
		assertTrue(gym, gym.contains("SUMMARY:Gym and sauna") && gym.contains("DURATION:PT1H"));
	}


	/**
	 * A task whose percentage is no number is not stored in part, with only the properties read before it; the other tasks still sync.
	 */
	@Test
	public void aTaskThatCannotBeReadIsNotStoredInPart() throws Exception
	{
		// PERCENT-COMPLETE is not a number here, so this task cannot be read.
		put("gym.ics", "BEGIN:VTODO\r\nUID:gym\r\nDTSTAMP:20240101T000000Z\r\nPERCENT-COMPLETE:half\r\nSUMMARY:Gym\r\nEND:VTODO\r\n");
		SyncHost.sync(TaskSyncService.class, OPENTASKS, account, new Bundle());
		// Gym is absent altogether, while Milk and Report from setUp are stored.
		assertEquals("[Milk, Report]", SyncHost.column(app, TaskContract.Tasks.getContentUri(OPENTASKS), "title", null, "title"));
	}


	@Test
	public void collectionSyncAddsTaskLists() throws Exception
	{
		radicale.createCalendar("alice", "chores", "Chores", "#00FF00FF", "VTODO");

		Bundle extras = new Bundle();
		extras.putBoolean("org.dmfs.SYNC_COLLECTIONS", true);
		SyncHost.sync(TaskSyncService.class, OPENTASKS, account, extras);

		assertEquals("[Chores, Todo]", SyncHost.column(app, TaskContract.TaskLists.getContentUri(OPENTASKS), "list_name", null, "list_name"));
		assertEquals("[" + 0xff00ff00 + ", " + 0xffff0000 + "]",
			SyncHost.column(app, TaskContract.TaskLists.getContentUri(OPENTASKS), "list_color", null, "list_name"));
	}


	@Test
	public void mirakelTasksAreSynced() throws Exception
	{
		// The Mirakel adapter fills its own authority and must produce the same rows as the
		// OpenTasks adapter.
		SyncHost.sync(MirakelSyncService.class, MIRAKEL, account, new Bundle());
		assertEquals("[Milk priority 0 status 2 completed 1704182400000, Report due 1893492000000 priority 1 status 0]", tasks(MIRAKEL));
	}


	/**
	 * Returns the tasks that are not deleted, as title and the fields that are set, sorted by title.
	 */
	private String tasks(String authority)
	{
		List<String> result = new ArrayList<>();
		String[] columns = { "title", "due", "priority", "status", "completed" };
		// _deleted=0 hides rows only flagged as deleted, and ordering by title keeps the result
		// stable.
		Cursor cursor = app.getContentResolver().query(TaskContract.Tasks.getContentUri(authority), columns, "_deleted=0", null, "title");
		while (cursor.moveToNext())
		{
			StringBuilder task = new StringBuilder(cursor.getString(0));
			for (int i = 1; i < columns.length; ++i)
			{
				if (!cursor.isNull(i))
				{
					// Each column after title is read as a long and appended as name and value
					// only when not null, so Milk shows no due.
					task.append(' ').append(columns[i]).append(' ').append(cursor.getLong(i));
				}
			}
			result.add(task.toString());
		}
		cursor.close();
		return result.toString();
	}


	/**
	 * Returns the id of the first row of the table that the selection picks.
	 */
	private long id(Uri table, String selection, String... args)
	{
		// Rows come in _id order; on an empty result moveToFirst leaves the cursor before the
		// first row and getLong throws.
		Cursor cursor = app.getContentResolver().query(table, new String[] { "_id" }, selection, args, "_id");
		cursor.moveToFirst();
		long id = cursor.getLong(0);
		cursor.close();
		return id;
	}


	private void put(String name, String todos) throws Exception
	{
		radicale.putCalendarObject("alice", "secret", "alice/todo/" + name, todos);
	}
}

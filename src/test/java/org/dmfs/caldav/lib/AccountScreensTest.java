/*
 * Exercises the account screens against a Radicale server with two calendars, "Work" and "Home",
 * and against CalendarProviderStub, guarded by the calendar permissions. setUp adds a synced
 * account whose calendar rows point at those collections, and makes the calendar authority
 * syncable with automatic sync. The tests open AuthoritiesViewActivity, DavEntitySettingsActivity,
 * AccountPreferenceEditor or ExtendedEventDetailsActivity and check provider columns, sync
 * requests, periodic syncs or server properties. bind creates the real authority or settings
 * service and routes bindService to it, await polls the main looper, and texts, position and
 * calendarColumn turn list rows and provider rows into strings for the assertions.
 */
package org.dmfs.caldav.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.calendar.entity.CalendarManager;

import com.android.providers.calendar.CalendarProviderStub;
import com.android.providers.tasks.TaskProviderStub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dmfs.android.authorityservices.AuthoritiesViewActivity;
import org.dmfs.android.authorityservices.AuthorityService;
import org.dmfs.android.authorityservices.DavEntitySettingsActivity;
import org.dmfs.android.syncutils.TriggerSyncActivity;
import org.dmfs.caldav.syncadapter.SyncService;
import org.dmfs.tasks.TaskListStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import shared.tasks.contract.TaskContract;
import testsupport.Launcher;
import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * The account and collection settings screens of a synced calendar account, with Radicale as the server and the calendar
 * provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest
{
	private Radicale radicale;
	private Application app;
	private Account account;
	/**
	 * This list holds a strong reference, for the whole test, to each service that bind creates.
	 */
	private final List<android.app.Service> boundServices = new ArrayList<>();


	@Before
	public void setUp() throws Exception
	{
		// The server accepts the alice/secret credentials; both calendars are created for alice
		// with VEVENT only.
		radicale = Radicale.start("alice", "secret");
		radicale.createCalendar("alice", "work", "Work", "#FF0000FF", "VEVENT");
		radicale.createCalendar("alice", "home", "Home", "#00FF00FF", "VEVENT");
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		// the host's calendar provider, guarded by the calendar permissions
		ProviderInfo provider = new ProviderInfo();
		provider.authority = CalendarContract.AUTHORITY;
		provider.packageName = "com.android.providers.calendar";
		provider.name = CalendarProviderStub.class.getName();
		provider.nonLocalizedLabel = "Calendar";
		// Because the provider requires the calendar permissions, a test that does not grant them
		// sees the grant row instead of the calendars.
		provider.readPermission = Manifest.permission.READ_CALENDAR;
		provider.writePermission = Manifest.permission.WRITE_CALENDAR;
		shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
		SyncHost.bindAccountService(app);

		// The account's user data points HOST at the server root and URL at alice's work
		// collection.
		Bundle userData = new Bundle();
		userData.putString("HOST", radicale.url());
		userData.putString("URL", radicale.url() + "alice/work/");
		userData.putString("USER", "alice");
		account = SyncHost.addAccount(app, "alice", "secret", userData);
		CalendarManager calendars = new CalendarManager(app, account.name, account.type);
		calendars.insertCalendarWithOptions("Work", "caldav" + radicale.url().substring(4) + "alice/work/", 0xff0000ff, true, false);
		calendars.insertCalendarWithOptions("Home", "caldav" + radicale.url().substring(4) + "alice/home/", 0xff00ff00, true, false);
		// The two insertions are queued until flushBatches writes them to the provider.
		calendars.flushBatches();
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(CalendarContract.AUTHORITY, account.type, true, true) });
		// The account is made syncable for the calendar authority, with automatic sync turned on.
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
		ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	@Test
	public void listsCalendarsAndTurnsOneOff() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		ActivityController<AuthoritiesViewActivity> controller = openAuthorities();
		ListView list = controller.get().findViewById(android.R.id.list);
		// Besides both calendars, the list holds the section title "Calendar"; the message shows
		// the whole list if the check fails.
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Calendar", "Home", "Work")));

		int work = position(list, "Work");
		// The click toggles sync for "Work"; the provider is checked only after pause and stop.
		list.performItemClick(list.getAdapter().getView(work, null, list), work, list.getAdapter().getItemId(work));
		controller.pause().stop();

		// Rows are sorted by name, so "Home" keeps SYNC_EVENTS at 1 while "Work" drops to 0.
		assertEquals("[Home 1, Work 0]", calendarColumn(Calendars.SYNC_EVENTS));
	}


	@Test
	public void listsTaskListsAndTurnsOneOff() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		// the host's task provider with two lists of the account
		Robolectric.setupContentProvider(TaskProviderStub.class, "org.dmfs.tasks");
		// The task provider is registered in the package manager under its own authority with the
		// label "Tasks".
		ProviderInfo provider = new ProviderInfo();
		provider.authority = "org.dmfs.tasks";
		provider.packageName = "org.dmfs.tasks";
		provider.name = TaskProviderStub.class.getName();
		provider.nonLocalizedLabel = "Tasks";
		shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
		// Two lists of the account are inserted with sync ids built the same way as in setUp, then
		// applied in one batch.
		TaskListStore lists = new TaskListStore(app, account.name, account.type, "org.dmfs.tasks");
		lists.insertList("Chores", "caldav" + radicale.url().substring(4) + "alice/chores/", 0xff00ff00, true);
		lists.insertList("Todo", "caldav" + radicale.url().substring(4) + "alice/todo/", 0xffff0000, true);
		lists.applyBatches();
		// Both authorities are declared, so the task authority also has a sync adapter for the
		// account type.
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(CalendarContract.AUTHORITY, account.type, true, true),
			new SyncAdapterType("org.dmfs.tasks", account.type, true, true) });
		ContentResolver.setIsSyncable(account, "org.dmfs.tasks", 1);
		ContentResolver.setSyncAutomatically(account, "org.dmfs.tasks", true);
		// The task authority service must be bound before the screen opens, so that the screen can
		// reach it.
		bind("org.dmfs.action.AUTHORITY_MANAGER", Uri.parse("content://org.dmfs.tasks"), TasksAuthorityService.class);

		ActivityController<AuthoritiesViewActivity> controller = openAuthorities();
		ListView list = controller.get().findViewById(android.R.id.list);
		await(() -> texts(list).contains("Todo"));
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Tasks", "Chores", "Todo")));

		int todo = position(list, "Todo");
		list.performItemClick(list.getAdapter().getView(todo, null, list), todo, list.getAdapter().getItemId(todo));
		controller.pause().stop();

		Cursor cursor = app.getContentResolver().query(TaskContract.TaskLists.getContentUri("org.dmfs.tasks"), new String[] { "sync_enabled" }, null,
			null, "list_name");
		List<Integer> enabled = new ArrayList<>();
		while (cursor.moveToNext())
		{
			enabled.add(cursor.getInt(0));
		}
		cursor.close();
		assertEquals("[1, 0]", enabled.toString());
	}


	@Test
	public void renamedAndRecolouredCalendarReachesServer() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		ListView list = openAuthorities().get().findViewById(android.R.id.list);
		// The settings button on the "Work" row starts the edit intent, which the test reads back
		// next.
		list.getAdapter().getView(position(list, "Work"), null, list).findViewById(ViewIds.btn_settings).performClick();
		Intent edit = shadowOf(app).getNextStartedActivity();
		// The settings service is bound for the edit intent's data, and the returned intent must
		// name CalendarAuthorityService.
		Intent settings = bind("org.dmfs.action.SETTINGS_MANAGER", edit.getData(), CalendarAuthorityService.class);
		assertEquals(CalendarAuthorityService.class.getName(), settings.getComponent().getClassName());

		ActivityController<DavEntitySettingsActivity> controller = Robolectric.buildActivity(DavEntitySettingsActivity.class, edit).setup();
		// The title field is enabled only once the settings have loaded from the service.
		await(((EditText) controller.get().findViewById(ViewIds.title))::isEnabled);
		// This click opens the color picker dialog.
		controller.get().findViewById(ViewIds.color).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the system ends the process while the picker shows, and the screen comes back from its saved state
		Bundle state = new Bundle();
		// The saved state is taken before the activity is destroyed, so that the new activity can
		// be restored from it.
		controller.pause().saveInstanceState(state).stop().destroy();
		// The recreated activity binds again, so a fresh service is created and routed.
		bind("org.dmfs.action.SETTINGS_MANAGER", edit.getData(), CalendarAuthorityService.class);
		controller = Robolectric.buildActivity(DavEntitySettingsActivity.class, edit).setup(state);
		EditText title = controller.get().findViewById(ViewIds.title);
		await(title::isEnabled);
		title.setText("Team Work");
		ArrayList<View> swatches = new ArrayList<>();
		// The swatch is found by its content description in the latest dialog, which is the picker
		// that the restored screen showed.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(swatches, "material_primary 9", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		swatches.get(0).performClick();
		controller.pause().stop();

		// the settings are committed in the background, which then requests the sync
		await(() -> ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY) != null
			&& ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncExtras != null
			&& ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncExtras.getBoolean("org.dmfs.SYNC_PENDING_OPERATIONS"));
		// The sync is run with the extras of the requested sync, which carry
		// SYNC_PENDING_OPERATIONS, so the queued rename and color change are sent.
		Bundle extras = ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncExtras;
		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, extras);
		// A PROPFIND on the collection reads back its properties, which must now include the new
		// name and color.
		String properties = radicale.request("alice", "secret", "PROPFIND", "alice/work/", null, null);
		assertTrue(properties, properties.contains("Team Work"));
		// The properties are lower-cased first, so the color matches whatever letter case the
		// server returns.
		assertTrue(properties, properties.toLowerCase().contains("#009688"));
		// After the sync, cal_sync10 reads null on both calendars.
		assertEquals("[Home null, Work null]", calendarColumn("cal_sync10"));
	}


	@Test
	public void missingPermissionShowsGrantRow() throws Exception
	{
		Activity activity = openAuthorities().get();
		ListView list = activity.findViewById(android.R.id.list);
		// Without the permissions, row 1 of the list is the grant row, whose text begins "Grant
		// the".
		assertTrue(texts(list).toString(), texts(list).get(1).startsWith("Grant the"));

		list.getAdapter().getView(1, null, list).findViewById(ViewIds.button).performClick();
		// The button in that row must request READ_CALENDAR, among any other permissions.
		assertTrue(List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CALENDAR));
	}


	@Test
	public void syncAllNowRequestsManualSync() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		AuthoritiesViewActivity activity = openAuthorities().get();
		// The menu item starts TriggerSyncActivity, and creating it performs the sync request.
		shadowOf(activity).clickMenuItem(R.id.action_sync_all_now);
		Robolectric.buildActivity(TriggerSyncActivity.class, shadowOf(activity).getNextStartedActivity()).create();

		Bundle extras = ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncExtras;
		// The request must be marked manual and must not carry the "account" extra.
		assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
		assertTrue(extras.keySet().toString(), !extras.containsKey("account"));
	}


	@Test
	public void intervalReachesPeriodicSyncAndShortOneWarns() throws Exception
	{
		// With PERIODICSYNC set to true, the interval preference applies to the periodic sync.
		AccountManager.get(app).setUserData(account, "PERIODICSYNC", "true");
		// the settings button of the account's row in the launcher
		ActivityController<AccountPreferenceEditor> controller = Robolectric.buildActivity(AccountPreferenceEditor.class,
			Launcher.accountSettings(account)).setup();
		ListPreference interval = (ListPreference) controller.get().findPreference("syncinterval");
		// what the list dialog does with the choice
		if (interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "300000"))
		{
			// The value is stored only when the listener accepts it, as the list dialog would do.
			// 300000 ms is five minutes.
			interval.setValue("300000");
		}
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing so short an interval shows the high_frequency_sync_warning dialog.
		assertEquals(app.getString(R.string.high_frequency_sync_warning), shadowOf(warning).getMessage().toString());
		controller.pause().stop().destroy();

		List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, CalendarContract.AUTHORITY);
		assertEquals(1, syncs.size());
		// The periodic sync period is in seconds: 300000 ms becomes 300.
		assertEquals(300, syncs.get(0).period);
	}


	@Test
	public void eventDetailsListAttachments() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		// The event carries three attachments: two with MANAGED-ID, SIZE and FILENAME, and one
		// that is a plain image URL.
		radicale.request("alice", "secret", "PUT", "alice/work/meeting.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\n"
			+ "UID:meeting\r\n"
			+ "DTSTAMP:20240101T000000Z\r\nDTSTART:20300101T100000Z\r\nDTEND:20300101T110000Z\r\nSUMMARY:Meeting\r\n"
			+ "ATTACH;MANAGED-ID=m1;SIZE=2048;FILENAME=agenda.pdf;FMTTYPE=application/pdf:https://example.com/a/agenda.pdf\r\n"
			+ "ATTACH;MANAGED-ID=m2;SIZE=3145728;FILENAME=slides.pdf;FMTTYPE=application/pdf:https://example.com/a/slides.pdf\r\n"
			+ "ATTACH;FMTTYPE=image/png:https://example.com/photos/map.png\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n", "text/calendar");
		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		// The event's customAppUri is read so that the intent can carry it, together with the
		// event's content URI.
		Cursor event = app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events._ID, "customAppUri" }, Events.TITLE + "=?",
			new String[] { "Meeting" }, null);
		assertTrue(event.moveToFirst());
		Intent intent = new Intent("android.provider.calendar.action.HANDLE_CUSTOM_EVENT").setDataAndType(
			Uri.withAppendedPath(Events.CONTENT_URI, event.getString(0)), "vnd.android.cursor.item/event").putExtra("customAppUri", event.getString(1));
		event.close();

		ListView list = Robolectric.buildActivity(ExtendedEventDetailsActivity.class, intent).setup().get().findViewById(android.R.id.list);
		// The attachment rows load asynchronously; the test waits until all three are listed.
		await(() -> list.getAdapter().getCount() == 3);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 3; ++i)
		{
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.title)).getText() + " " + ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		rows.sort(null);
		// SIZE 2048 shows as "2.0 KB" and 3145728 (3 × 1024 × 1024) as "3.0 MB". The plain
		// attachment shows its URL with an empty size, which leaves the trailing space.
		assertEquals("[agenda.pdf 2.0 KB, https://example.com/photos/map.png , slides.pdf 3.0 MB]", rows.toString());
	}


	/**
	 * Opens the account's sync settings as the launcher does and waits for the calendar section.
	 */
	private ActivityController<AuthoritiesViewActivity> openAuthorities() throws Exception
	{
		// The calendar authority service has to be routed before the screen binds to it.
		bind("org.dmfs.action.AUTHORITY_MANAGER", Uri.parse("content://" + CalendarContract.AUTHORITY), CalendarAuthorityService.class);
		ActivityController<AuthoritiesViewActivity> controller = Robolectric.buildActivity(AuthoritiesViewActivity.class,
			new Intent(app, AuthoritiesViewActivity.class).putExtra("account", account)).setup();
		ListView list = controller.get().findViewById(android.R.id.list);
		// More than one row means the calendar rows, or the grant row, have appeared below the
		// section title.
		await(() -> list.getAdapter().getCount() > 1);
		return controller;
	}


	/**
	 * Lets bindService reach the real service that the manifest declares for the intent the app binds with.
	 */
	private Intent bind(String action, Uri uri, Class<? extends android.app.Service> service)
	{
		// Without a URI, the intent is only the action restricted to this package; otherwise
		// AuthorityService.createIntent builds it.
		Intent intent = uri == null ? new Intent(action).setPackage(app.getPackageName()) : AuthorityService.createIntent(app, action, uri);
		if ("org.dmfs.action.SETTINGS_MANAGER".equals(action))
		{
			// DavEntitySettingsActivity binds with the bare data
			intent.setData(uri);
		}
		// the host keeps a bound service alive; its binders hold it only weakly
		android.app.Service running = Robolectric.buildService(service, intent).create().get();
		boundServices.add(running);
		// Any bindService with an equal intent now receives this service's binder from onBind.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), running.onBind(intent));
		return intent;
	}


	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Each round runs pending main-looper tasks and sleeps 10 ms; after 3000 rounds, about 30
		// seconds, the assertion fails.
		for (int i = 0; !condition.getAsBoolean(); ++i)
		{
			assertTrue("timed out", i < 3000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}


	private static List<String> texts(ListView list)
	{
		List<String> result = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); ++i)
		{
			View row = adapter.getView(i, null, list);
			// A row's text comes from android.R.id.title when present, otherwise from text1.
			TextView text = row.findViewById(row.findViewById(android.R.id.title) == null ? android.R.id.text1 : android.R.id.title);
			result.add(text.getText().toString());
		}
		return result;
	}


	private static int position(ListView list, String text)
	{
		// Returns -1 when no row shows the text.
		return texts(list).indexOf(text);
	}


	private String calendarColumn(String column)
	{
		List<String> result = new ArrayList<>();
		Cursor cursor = app.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars.NAME, column }, null, null, Calendars.NAME);
		while (cursor.moveToNext())
		{
			// Blob values print as "blob"; a null value from getString becomes "null" through
			// concatenation, which gives entries such as "Work null".
			result.add(cursor.getString(0) + " " + (cursor.getType(1) == Cursor.FIELD_TYPE_BLOB ? "blob" : cursor.getString(1)));
		}
		cursor.close();
		return result.toString();
	}
}

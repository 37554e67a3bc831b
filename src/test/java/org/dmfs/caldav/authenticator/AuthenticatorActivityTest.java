/*
 * Walks the CalDAV account setup end to end against a local Radicale server. login resolves the
 * setup intent, fills in server, user and password, and waits for discovery. finish then runs the
 * calendar selection and account-name screens by hand, feeds their results back into
 * AuthenticatorActivity and returns the single account of the app's type. Each test starts its own
 * Radicale and tearDown closes it, so every test must assign radicale before anything can fail.
 */
package org.dmfs.caldav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.tasks.TaskProviderStub;

import org.dmfs.android.nextsteps.NextStepsActivity;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.caldav.lib.ViewIds;
import org.dmfs.caldav.syncadapter.TaskSyncService;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shared.tasks.contract.TaskContract;
import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * The CalDAV setup as the account chooser starts it: {@link AuthenticatorActivity} discovers the calendars of a Radicale user,
 * {@link MultiselectActivity} picks them, {@link GetAccountNameActivity} names the account, and the account is created with its calendars
 * and task lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest
{
	/**
	 * Authority under which TaskProviderStub is registered and against which task syncability and
	 * task sync are checked.
	 */
	private final static String TASKS = "org.dmfs.tasks";

	private Application app;
	private Radicale radicale;


	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// Every test gets a calendar provider before any setup screen runs.
		SyncHost.installCalendarProvider(app);
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	@Test
	public void setupCreatesAccountWithCalendars() throws Exception
	{
		radicale = Radicale.start("alice", "secret");
		createCalendars();
		// A task collection with one task is added, so the setup also finds a task list and the
		// later task sync has something to bring.
		radicale.createCalendar("alice", "todo", "Todo", "#0000FFFF", "VTODO");
		radicale.putCalendarObject("alice", "secret", "alice/todo/report.ics",
			"BEGIN:VTODO\r\nUID:report\r\nDTSTAMP:20240101T000000Z\r\nSUMMARY:Report\r\nEND:VTODO\r\n");
		// The task provider is registered before login so the setup can store the task list under
		// TASKS.
		Robolectric.setupContentProvider(TaskProviderStub.class, TASKS);
		AuthenticatorActivity activity = login(radicale.url(), "secret");

		Account account = finish(activity);
		AccountManager accountManager = AccountManager.get(app);
		// HOST is exactly the server URL, while URL points into the user's own path below it.
		assertEquals(radicale.url(), accountManager.getUserData(account, "HOST"));
		assertTrue(accountManager.getUserData(account, "URL").startsWith(radicale.url() + "alice/"));
		assertEquals(1, ContentResolver.getIsSyncable(account, CalendarContract.AUTHORITY));
		assertTrue(ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY));
		// calendars() sorts by name, so Home comes before Work whatever the discovery order.
		assertEquals("[Home, Work]", calendars());
		// After creating the account, the setup starts NextStepsActivity and finishes itself.
		assertEquals(NextStepsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// the task list is stored and task sync turned on; the first task sync brings the server's task
		assertEquals("[Todo]", SyncHost.column(app, TaskContract.TaskLists.getContentUri(TASKS), "list_name", null, null));
		assertEquals(1, ContentResolver.getIsSyncable(account, TASKS));
		// A task sync needs the account service bound and an auth token cached. The one sync must
		// then store the server task's summary as its title.
		SyncHost.bindAccountService(app);
		SyncHost.cacheAuthToken(app, account);
		SyncHost.sync(TaskSyncService.class, TASKS, account, new Bundle());
		assertEquals("[Report]", SyncHost.column(app, TaskContract.Tasks.getContentUri(TASKS), "title", null, null));
	}


	@Test
	public void wrongPasswordShowsLoginError() throws Exception
	{
		radicale = Radicale.start("alice", "secret");
		createCalendars();
		// Same server and calendars but a wrong password: discovery must end in the login-error
		// dialog, start nothing and create no account.
		AuthenticatorActivity activity = login(radicale.url(), "wrong");

		assertEquals(app.getString(StringResources.dlg_login_error),
			((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, AccountManager.get(app).getAccounts().length);
	}


	@Test
	public void emptyAddressIsRefused() throws Exception
	{
		radicale = Radicale.start("alice", "secret");
		AuthenticatorActivity activity = login("", "secret");

		// With an empty address, no discovery thread is started, so mThread stays null and the
		// screen stays open.
		assertNull(activity.mThread);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}


	@Test
	public void duplicateAccountNameIsRefused() throws Exception
	{
		radicale = Radicale.start("alice", "secret");
		String type = app.getString(StringResources.account_type);
		// An account already has the name the setup would propose, and GetAccountNameActivity is
		// started directly with that name and the account type.
		AccountManager.get(app).addAccountExplicitly(new Account("alice@127.0.0.1", type), null, null);
		GetAccountNameActivity names = Robolectric.buildActivity(GetAccountNameActivity.class,
			new Intent(app, GetAccountNameActivity.class).putExtra("aname", "alice@127.0.0.1").putExtra("atype", type)).setup().get();
		names.findViewById(ViewIds.ok_button).performClick();

		// With a taken name, OK keeps the screen open and shows the account-exists dialog instead
		// of returning a result.
		assertFalse(names.isFinishing());
		assertEquals(app.getString(StringResources.dlg_account_exists),
			((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
	}


	@Test
	public void selfSignedCertificateIsTrusted() throws Exception
	{
		// Radicale serves TLS with a self-signed certificate issued for another host name, which
		// triggers the certificate warning checked below.
		radicale = Radicale.startTls("alice", "secret", Radicale.selfSigned("CN=server.example"));
		createCalendars();
		AuthenticatorActivity activity = login(radicale.url(), "secret");

		// the warning names the certificate (of another host), trusting it goes on with the setup
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("server.example"));
		// Trusting the certificate resumes discovery, so it must be waited for again before
		// finish.
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForDiscovery(activity);

		Account account = finish(activity);
		assertEquals(radicale.url(), AccountManager.get(app).getUserData(account, "HOST"));
		assertEquals("[Home, Work]", calendars());
	}


	private void createCalendars() throws Exception
	{
		radicale.createCalendar("alice", "work", "Work", "#FF0000FF", "VEVENT");
		radicale.createCalendar("alice", "home", "Home", "#00FF00FF", "VEVENT");
	}


	/**
	 * Opens the setup screen from the chooser's intent, enters the address and credentials and waits for the discovery.
	 */
	private AuthenticatorActivity login(String url, String password) throws Exception
	{
		// Builds the intent as the account chooser sends it, with the password: data URI and the
		// account type. Resolving it through the package manager checks the manifest's filter
		// before the activity is built.
		Intent setup = new Intent("org.dmfs.authenticator.action.SETUP_ACCOUNT", Uri.parse("password:")).setPackage(app.getPackageName());
		setup.putExtra(AccountManager.KEY_ACCOUNT_TYPE, app.getString(StringResources.account_type));
		setup.setComponent(app.getPackageManager().resolveActivity(setup, 0).activityInfo.getComponentName());
		AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, setup).setup().get();

		((EditText) activity.findViewById(ViewIds.server)).setText(url);
		((EditText) activity.findViewById(ViewIds.username_edit)).setText("alice");
		((EditText) activity.findViewById(ViewIds.password_edit)).setText(password);
		// OK starts discovery on mThread, which waitForDiscovery joins.
		activity.findViewById(ViewIds.ok_button).performClick();
		waitForDiscovery(activity);
		return activity;
	}


	/**
	 * Drains the looper so posted clicks run and the discovery thread gets started. It then joins
	 * that thread, if there is one, for up to 20 seconds, and drains again so the dialogs or
	 * activity starts the thread posted are handled.
	 */
	private void waitForDiscovery(AuthenticatorActivity activity) throws Exception
	{
		// dialog buttons post their clicks
		shadowOf(Looper.getMainLooper()).idle();
		if (activity.mThread != null)
		{
			activity.mThread.join(20000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}


	/**
	 * Takes all calendars in the selection and names the account as proposed, returns the created account.
	 */
	private Account finish(AuthenticatorActivity activity)
	{
		// The selection screen is started for a result. Its next button is pressed with the
		// calendars as offered, and its result code and intent are handed back to the setup
		// activity as onActivityResult would receive them.
		Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MultiselectActivity.class.getName(), select.getComponent().getClassName());
		MultiselectActivity selection = Robolectric.buildActivity(MultiselectActivity.class, select).setup().get();
		selection.findViewById(org.dmfs.carddav.lib.ViewIds.multiselect_activity_next).performClick();
		shadowOf(activity).receiveResult(select, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

		// The name screen gets the proposed name, user at server host, in the extra aname. OK must
		// return RESULT_OK, and passing that result back is what creates the account.
		Intent name = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("alice@127.0.0.1", name.getStringExtra("aname"));
		GetAccountNameActivity names = Robolectric.buildActivity(GetAccountNameActivity.class, name).setup().get();
		names.findViewById(ViewIds.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(names).getResultCode());
		shadowOf(activity).receiveResult(name, Activity.RESULT_OK, shadowOf(names).getResultIntent());

		// Exactly one account of the app's type must exist afterwards, so a missing or duplicate
		// creation fails here.
		Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(StringResources.account_type));
		assertEquals(1, accounts.length);
		assertEquals("alice@127.0.0.1", accounts[0].name);
		return accounts[0];
	}


	private String calendars()
	{
		// Reads each calendar's name, sorted by name, and joins the names as "[A, B]"; an empty
		// table gives "[]". SYNC_EVENTS is queried but never read.
		Cursor cursor = app.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars.NAME, Calendars.SYNC_EVENTS }, null, null,
			Calendars.NAME);
		StringBuilder names = new StringBuilder();
		while (cursor.moveToNext())
		{
			// The separator goes before every name except the first.
			names.append(names.length() == 0 ? "" : ", ").append(cursor.getString(0));
		}
		cursor.close();
		return "[" + names + "]";
	}
}

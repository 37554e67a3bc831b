/*
 * Drives the setup wizard under Robolectric against a local DAV server that starts once per class
 * with a single user and password, plus an API server object that each test creates fresh. The
 * entry activity only forwards: it finishes and starts the host activity, and the login helpers
 * fill in and submit the host's login step. The helpers return once the host finishes, shows the
 * settings step or shows a password error. The tests then check the result code, the stored
 * accounts and the account service's answer. setUp registers the services the wizard binds by
 * action, so it must run before any wizard starts.
 */
package com.taltevel.smoothsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.taltevel.android.core.StringResourceIds;

import app.base.binding.service.impl.ServiceBinder;

import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import taltevelapi.ApiServerStandIn;
import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * The setup wizard started as the host starts it, logging in at a custom server (Radicale).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicWizardActivityTest
{
	/**
	 * Shared by all tests: started before the first test and closed after the last; each test only
	 * reads its URL.
	 */
	private static Radicale radicale;
	private Application app;
	/**
	 * A new instance per test, closed in tearDown, so the request count checked in
	 * testLoginCreatesAccount covers that test alone.
	 */
	private ApiServerStandIn api;


	@BeforeClass
	public static void startServer() throws Exception
	{
		// Logins must use this pair: "secret" is accepted, while "wrong" in
		// testWrongPasswordStaysOnLogin is refused.
		radicale = Radicale.start("bob", "secret");
	}


	@AfterClass
	public static void stopServer() throws Exception
	{
		radicale.close();
	}


	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// the sync adapters the system knows for the account type
		ShadowContentResolver.setSyncAdapterTypes(
			new SyncAdapterType[] { new SyncAdapterType(CalendarContract.AUTHORITY, app.getString(StringResourceIds.account_type), true, true) });
		// Listens at the URI from the app's own resources, so the wizard's calls to its configured
		// API reach this object.
		api = new ApiServerStandIn(URI.create(app.getString(com.calralia.mobile.syncapp.enterprise.R.string.taltevel_api_uri)));
		// The wizard finds these services by action, so each one is registered before a wizard
		// activity is built.
		for (String action : new String[] { "com.taltevel.action.WIZARD_SERVICE", "com.taltevel.action.VALIDATION_SERVICE", "com.taltevel.action.VERIFICATION_SERVICE",
			"com.taltevel.action.ACCOUNT_SERVICE", "com.taltevel.action.BIND_API" })
		{
			SyncHost.register(app, action);
		}
	}


	@After
	public void tearDown()
	{
		api.close();
	}


	/**
	 * Polls at most 2000 times, idling the main looper and then sleeping 10 ms, so it gives up
	 * after roughly 20 seconds. On timeout it returns quietly, and the caller's next assertions
	 * report the failure.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); ++i)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}


	/**
	 * Starts the wizard as the host does, runs it to the login step and logs in with the given password. The app is exempt from unused-app
	 * restrictions, so the wizard passes over that step.
	 */
	private Activity login(String password) throws Exception
	{
		return login(password, true);
	}


	private Activity login(String password, boolean exempt) throws Exception
	{
		return login(password, exempt, false);
	}


	/**
	 * @param turn
	 * 		Whether the screen turns while the login is checked.
	 */
	private Activity login(String password, boolean exempt, boolean turn) throws Exception
	{
		// Must be set before the wizard starts, because it decides whether the unused-app
		// restrictions step appears after the login.
		shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(exempt);
		// The entry activity finishes at once; the intent it started is taken from its shadow and
		// used to build the host, as the system would.
		Activity wizard = Robolectric.buildActivity(DynamicWizardActivity.class).setup().get();
		assertTrue(wizard.isFinishing());
		Intent hostIntent = shadowOf(wizard).getNextStartedActivity();
		ActivityController<MicroFragmentHostActivity> controller = Robolectric.buildActivity(MicroFragmentHostActivity.class, hostIntent).setup();
		Activity login = controller.get();
		// The steps load asynchronously, so the login fields exist only after the looper has run.
		await(() -> login.findViewById(R.id.password_input) != null);
		assertEquals(app.getString(R.string.smoothsetup_wizard_title_login), login.getTitle().toString());
		((EditText) login.findViewById(R.id.url_input)).setText(radicale.url());
		((EditText) login.findViewById(R.id.username_input)).setText("bob");
		((EditText) login.findViewById(R.id.password_input)).setText(password);
		login.findViewById(R.id.button).performClick();
		if (turn)
		{
			// Idling once lets the click's work begin before the recreation, so the screen turns
			// while the login is being checked.
			shadowOf(Looper.getMainLooper()).idle();
			controller.recreate();
		}
		// After recreate, the controller hands out the new instance; the login reference from
		// before would be stale.
		Activity host = controller.get();
		// The && binds tighter than ||: the password layout alone does not end the wait, only the
		// layout together with an error.
		await(() -> host.isFinishing() || host.findViewById(R.id.settings_button) != null || host.findViewById(R.id.password_input_layout) != null
			&& ((TextInputLayout) host.findViewById(R.id.password_input_layout)).getError() != null);
		return host;
	}


	@Test
	public void testLoginCreatesAccount() throws Exception
	{
		Activity host = login("secret");

		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		Account account = new Account("bob", app.getString(StringResourceIds.account_type));
		// The provider entry is only present on an account that the setup stored.
		assertNotNull(AccountManager.get(app).getUserData(account, "provider"));

		// behind the API check as it stands: the account never had a successful ping, the stand-in refuses it, so the account service
		// does not serve the account (and the sync adapters get no services for it)
		FutureTask<Object> getAccount = new FutureTask<>(() -> new ServiceBinder<>(app,
			new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(app.getPackageName()),
			com.taltevel.smoothsetup.services.AccountService.Stub::asInterface).service(10000).getAccount(account));
		// service(10000) blocks while binding, and the bind callbacks run on the main looper, so
		// the call runs on its own thread while await keeps the looper idling.
		new Thread(getAccount).start();
		await(getAccount::isDone);
		try
		{
			getAccount.get();
			fail("served without a successful ping");
		}
		catch (ExecutionException e)
		{
			assertEquals("No successful ping within grace period.", e.getCause().getMessage());
		}
		// Exactly one API request is expected: the refused check behind getAccount.
		assertEquals(1, api.requests());
	}


	@Test
	public void testTurningTheScreenDuringTheLoginCreatesOneAccount() throws Exception
	{
		Activity host = login("secret", true, true);

		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		// Even though the activity was recreated mid-login, only a single account exists.
		assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(StringResourceIds.account_type)).length);
	}


	@Test
	public void testUnusedAppRestrictionsStep() throws Exception
	{
		Activity host = login("secret", false);

		// the restrictions apply: the step stays until the user exempts the app in the settings the step opens
		assertEquals(app.getString(R.string.unused_app_restrictions_title), host.getTitle().toString());
		host.findViewById(R.id.settings_button).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		// The exemption is granted before the result is delivered, so the step finds the
		// restrictions lifted when it checks again.
		shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
		shadowOf(host).receiveResult(settings.intent, Activity.RESULT_OK, null);
		await(host::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(StringResourceIds.account_type)).length);
	}


	@Test
	public void testWrongPasswordStaysOnLogin() throws Exception
	{
		Activity host = login("wrong");

		assertFalse(host.isFinishing());
		assertEquals(app.getString(R.string.smoothsetup_error_authentication),
			((TextInputLayout) host.findViewById(R.id.password_input_layout)).getError().toString());
		// A refused login stores no account.
		assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(StringResourceIds.account_type)).length);
	}


	@Test
	public void testMissingMetaData() throws Exception
	{
		PackageManager pm = app.getPackageManager();
		// The meta-data is removed from the activity's package info, so creating the wizard must
		// fail with a message naming the missing field.
		ActivityInfo info = pm.getActivityInfo(new ComponentName(app, DynamicWizardActivity.class), PackageManager.GET_META_DATA);
		info.metaData = null;
		shadowOf(pm).addOrUpdateActivity(info);
		try
		{
			Robolectric.buildActivity(DynamicWizardActivity.class).create();
			fail("started without its meta-data");
		}
		catch (RuntimeException e)
		{
			assertEquals("Missing com.taltevel.meta.WIZARD_SERVICE_META meta field", e.getMessage());
		}
	}
}

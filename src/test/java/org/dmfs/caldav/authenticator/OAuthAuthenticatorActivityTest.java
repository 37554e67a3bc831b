/*
 * Tests OAuthAuthenticatorActivity under Robolectric, with OAuth2ProviderShadow serving the login
 * page and a calendar. start resolves the SETUP_ACCOUNT intent through the package manager and
 * launches the screen. login submits the provider's login page with an allow or deny choice and
 * hands the redirect to the screen's WebView client. The allowed path then joins the login thread,
 * answers the follow-up screens with pickWorkCalendar, and checks the account, its stored refresh
 * token and the calendar row. The denied path checks the toast, that the screen finishes, and that
 * no account and no access token exist. pickWorkCalendar and login are public static so that
 * NewOAuthAuthenticatorActivityTest can reuse them.
 */
package org.dmfs.caldav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;

import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testsupport.OAuth2ProviderShadow;
import testsupport.SyncHost;


/**
 * CalDAV setup through an OAuth2 login at the sign-in stand-in, with discovery against Radicale behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OAuth2ProviderShadow.class, instrumentedPackages = "com.taltevel.android.core")
public class OAuthAuthenticatorActivityTest
{
	private Application app;


	@Before
	public void setUp() throws Exception
	{
		// The provider must be running before start reads its base URI for the "url" extra.
		OAuth2ProviderShadow.startWithCalendar();
		app = RuntimeEnvironment.getApplication();
		SyncHost.installCalendarProvider(app);
	}


	@After
	public void tearDown() throws Exception
	{
		// Each test gets a freshly started provider, so issuedAccessTokens counts only that test's
		// tokens.
		OAuth2ProviderShadow.stop();
	}


	@Test
	public void loginDiscoversCalendarsAndCreatesAccount() throws Exception
	{
		OAuthAuthenticatorActivity activity = start();
		login(activity, "allow");
		// The test expects loginThread to be set by the time login returns; joining it waits for
		// the token exchange and discovery, and the idle then delivers their results to the main
		// thread.
		activity.loginThread.join();
		shadowOf(Looper.getMainLooper()).idle();

		pickWorkCalendar(activity);

		Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(StringResources.account_type));
		assertEquals(1, accounts.length);
		assertEquals("alice@127.0.0.1", accounts[0].name);
		// The account password holds a serialized OAuth2Secret, whose refresh token can be read
		// only after unlock has been called with the app context.
		OAuth2Secret secret = new OAuth2Secret(AccountManager.get(app).getPassword(accounts[0]));
		secret.unlock(app);
		assertNotNull(secret.getRefreshToken());
		Cursor calendars = app.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars.NAME }, null, null, null);
		assertTrue(calendars.moveToFirst());
		assertEquals("Work", calendars.getString(0));
		calendars.close();
	}


	@Test
	public void deniedLoginShowsErrorAndCreatesNothing() throws Exception
	{
		OAuthAuthenticatorActivity activity = start();
		// No join or idle follows, so the denial must be fully handled by the time the redirect
		// has been passed to the web view client.
		login(activity, "deny");

		// The expected toast text is the authorization_failed_with_error string formatted with
		// "access denied".
		assertEquals(app.getString(StringResources.authorization_failed_with_error, "access denied"), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(StringResources.account_type)).length);
		// A count of zero shows that the denied login never reached a token request.
		assertEquals(0, OAuth2ProviderShadow.standIn.issuedAccessTokens());
	}


	/**
	 * Picks the calendar "Work" the screen offers in the {@link MultiselectActivity} and keeps the proposed account name.
	 */
	public static void pickWorkCalendar(Activity activity)
	{
		ShadowActivity screen = shadowOf(activity);
		// The first activity started for a result must be MultiselectActivity, offering exactly
		// one name, "Work".
		Intent select = screen.getNextStartedActivityForResult().intent;
		assertEquals(MultiselectActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(Arrays.asList("Work"), select.getStringArrayListExtra("names"));
		// The reply echoes the offered names and colors and selects key 0, which is the first and
		// only offered entry.
		screen.receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("names", select.getStringArrayListExtra("names"))
			.putIntegerArrayListExtra("keys", new ArrayList<>(Arrays.asList(0))).putIntegerArrayListExtra("colors", select.getIntegerArrayListExtra("colors")));
		// After the selection, the screen must start GetAccountNameActivity.
		Intent name = screen.getNextStartedActivityForResult().intent;
		assertEquals(GetAccountNameActivity.class.getName(), name.getComponent().getClassName());
		// The reply returns the proposed "aname" unchanged and sets "rw" to false.
		screen.receiveResult(name, Activity.RESULT_OK, new Intent().putExtra("aname", name.getStringExtra("aname")).putExtra("rw", false));
	}


	/**
	 * Starts the screen the host finds for an OAuth provider's SETUP_ACCOUNT intent.
	 */
	private OAuthAuthenticatorActivity start()
	{
		// setPackage limits resolution to this app; the data URI uses the oauth2 scheme and
		// carries the scope "caldav" in its fragment.
		Intent intent = new Intent("org.dmfs.authenticator.action.SETUP_ACCOUNT", Uri.parse("oauth2:dav-appsuite-dev.open-xchange.com#scope=caldav"))
			.setPackage(app.getPackageName()).putExtra("url", OAuth2ProviderShadow.standIn.getBaseUri() + "alice/").putExtra("username", "alice");
		// This checks that the manifest maps this action and URI to OAuthAuthenticatorActivity
		// before the screen is built from the same intent.
		assertEquals(OAuthAuthenticatorActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(OAuthAuthenticatorActivity.class, intent).setup().get();
	}


	/**
	 * Does what the user does on the login page the web view loaded, and hands the redirect to the web view.
	 */
	public static void login(Activity activity, String action) throws Exception
	{
		// On this screen the WebView is the first child of the content root, unlike the fragment
		// container that the newer screen uses.
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Unlike the newer screen's test, this does not check the boolean result of
		// shouldOverrideUrlLoading.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
			OAuth2ProviderShadow.login(shadowOf(webView).getLastLoadedUrl(), "alice", "secret", action));
	}
}

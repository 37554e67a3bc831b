/*
 * Drives NewOAuthAuthenticatorActivity through an OAuth2 login under Robolectric, with
 * OAuth2ProviderShadow serving the login page and a calendar, and SyncHost supplying the calendar
 * provider. The test loads the screen, submits the login page through OAuth2ProviderShadow.login,
 * and hands the resulting redirect to the fragment's WebView client. It then waits for the token
 * thread and discovery, and reuses OAuthAuthenticatorActivityTest.pickWorkCalendar to answer the
 * two follow-up screens. Finally it checks the created account and the stored calendar row.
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
import android.webkit.WebView;

import java.time.Duration;

import org.dmfs.caldav.lib.StringResources;
import org.dmfs.caldav.lib.ViewIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.OAuth2ProviderShadow;
import testsupport.SyncHost;


/**
 * CalDAV setup on the newer OAuth2 screen: login in its WebView fragment at the sign-in stand-in, discovery against Radicale behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OAuth2ProviderShadow.class, instrumentedPackages = "com.taltevel.android.core")
public class NewOAuthAuthenticatorActivityTest
{
	private Application app;


	@Before
	public void setUp() throws Exception
	{
		// This must run before the test builds its intent, because the intent's "url" extra is
		// read from OAuth2ProviderShadow.standIn.getBaseUri().
		OAuth2ProviderShadow.startWithCalendar();
		app = RuntimeEnvironment.getApplication();
		SyncHost.installCalendarProvider(app);
	}


	@After
	public void tearDown() throws Exception
	{
		// Stopping the provider after each test means the next test's setUp starts it from
		// scratch.
		OAuth2ProviderShadow.stop();
	}


	@Test
	public void loginDiscoversCalendarsAndCreatesAccount() throws Exception
	{
		Intent intent = new Intent(app, NewOAuthAuthenticatorActivity.class).setData(Uri.parse("oauth2:dav-appsuite-dev.open-xchange.com#scope=caldav"))
			.putExtra("url", OAuth2ProviderShadow.standIn.getBaseUri() + "alice/").putExtra("username", "alice");
		NewOAuthAuthenticatorActivity activity = Robolectric.buildActivity(NewOAuthAuthenticatorActivity.class, intent).setup().get();
		// Draining the main looper runs the tasks posted during setup, so the fragment's WebView
		// has loaded the login page before getLastLoadedUrl is read.
		shadowOf(Looper.getMainLooper()).idle();

		// the user logs in on the page the fragment's web view loaded, which redirects with the code
		WebView webView = findWebView(activity);
		// With "allow", login returns the redirect location that carries the authorization code.
		String location = OAuth2ProviderShadow.login(shadowOf(webView).getLastLoadedUrl(), "alice", "secret", "allow");
		// A true result means the client took over the redirect itself instead of letting the
		// WebView load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
		shadowOf(Looper.getMainLooper()).idle();

		// the token fetcher runs on its own thread, then the main thread starts the discovery
		for (int i = 0; i < 600 && activity.loginThread == null; i++)
		{
			// Each round both sleeps in real time, for the token thread, and advances the main
			// looper clock, for its posted callbacks; 600 rounds of 50 ms cap the wait at about 30
			// seconds.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// If the loop ran out without discovery starting, the test fails here.
		assertNotNull(activity.connectionState);
		// Joining waits for discovery to end; the following idle delivers its result to the main
		// thread, which starts the calendar selection screen.
		activity.loginThread.join();
		shadowOf(Looper.getMainLooper()).idle();

		// This is the same selection and naming sequence that the older screen goes through.
		OAuthAuthenticatorActivityTest.pickWorkCalendar(activity);
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one account of the app's type must exist after the flow.
		Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(StringResources.account_type));
		assertEquals(1, accounts.length);
		assertEquals("alice@127.0.0.1", accounts[0].name);
		// the calendars are stored by a background task
		for (int i = 0; i < 200 && SyncHost.column(app, Calendars.CONTENT_URI, Calendars.NAME, null, null).equals("[]"); i++)
		{
			// Polling runs up to 200 rounds of 50 ms, about 10 seconds, while the Calendars NAME
			// column still reads as "[]".
			Thread.sleep(50);
		}
		Cursor calendars = app.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars.NAME }, null, null, null);
		assertTrue(calendars.moveToFirst());
		assertEquals("Work", calendars.getString(0));
		calendars.close();
	}


	private static WebView findWebView(Activity activity)
	{
		// The WebView is taken as the first child of the oauth2fragment container, so adding a
		// view ahead of it in that layout would break this cast.
		return (WebView) ((android.view.ViewGroup) activity.findViewById(ViewIds.oauth2fragment)).getChildAt(0);
	}
}

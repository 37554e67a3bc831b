/*
 * Takes an OAuth2 calendar account from setup, through a revoked refresh token, to a new sign-in,
 * using the shadowed OAuth2 provider and Account Manager. setUp starts the shared sign-in server
 * with its calendar and registers the calendar provider and account service; tearDown stops the
 * server. The test first syncs to prove the account works. It then stores an expired access token
 * and revokes the refresh tokens, so the next sync posts notification 78979. It follows that
 * notification through the dispatch activity to OAuth2PasswordCheck and signs in again. A final
 * sync picks up a second event, which shows the account works again.
 */
package org.dmfs.carddav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.taltevel.smoothsetup.SmoothUpdateAuthDispatchActivity;

import java.util.function.BooleanSupplier;

import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.caldav.authenticator.OAuthAuthenticatorActivity;
import org.dmfs.caldav.authenticator.OAuthAuthenticatorActivityTest;
import org.dmfs.caldav.syncadapter.SyncService;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.AccountManagerShadow;
import testsupport.OAuth2ProviderShadow;
import testsupport.SyncHost;


/**
 * The OAuth2 sign-in again of an account set up through the OAuth setup, after the sign-in stand-in revoked its refresh token, opened from the
 * sync's notification, with an Account Manager that asks the app's authenticator for tokens as the device's does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { OAuth2ProviderShadow.class, AccountManagerShadow.class }, instrumentedPackages = "com.taltevel.android.core")
public class OAuth2PasswordCheckTest
{
	// Used both as the data URI of the setup intent and as the token type for setAuthToken, so the
	// expired token is stored under the type the account authenticates with.
	private final static String TYPE = "oauth2:dav-appsuite-dev.open-xchange.com#scope=caldav";

	private Application app;


	@Before
	public void setUp() throws Exception
	{
		OAuth2ProviderShadow.startWithCalendar();
		app = RuntimeEnvironment.getApplication();
		SyncHost.installCalendarProvider(app);
		SyncHost.bindAccountService(app);
	}


	@After
	public void tearDown() throws Exception
	{
		OAuth2ProviderShadow.stop();
	}


	@Test
	public void theNotificationOfARevokedLoginOpensTheSignInAfterWhichTheSyncWorks() throws Exception
	{
		// the OAuth setup, with the calendar "Work"
		OAuthAuthenticatorActivity setup = Robolectric.buildActivity(OAuthAuthenticatorActivity.class,
			new Intent("org.dmfs.authenticator.action.SETUP_ACCOUNT", Uri.parse(TYPE))
				.putExtra("url", OAuth2ProviderShadow.standIn.getBaseUri() + "alice/").putExtra("username", "alice")).setup().get();
		// login submits the sign-in with the allow action; the setup then starts the calendar
		// picker for result, and waitFor polls until it appears before the Work calendar is
		// picked.
		OAuthAuthenticatorActivityTest.login(setup, "allow");
		waitFor(() -> shadowOf(setup).peekNextStartedActivityForResult() != null);
		OAuthAuthenticatorActivityTest.pickWorkCalendar(setup);
		// The setup creates one account of the app's type, so index 0 is that account.
		Account account = AccountManager.get(app).getAccountsByType(app.getString(StringResourceIds.account_type))[0];
		// the setup stores no access token: the first sync gets one from the app's authenticator
		put("review", "Review");
		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		// Reading back [Review] shows that the first sync fetched the one event using a token from
		// the app's authenticator.
		assertEquals("[Review]", SyncHost.column(app, Events.CONTENT_URI, Events.TITLE, null, null));

		// the access token expires and the stand-in revokes the refresh token
		AccountManager.get(app).setAuthToken(account, TYPE, new OAuth2AuthToken(app, "expired", System.currentTimeMillis() - 1000, null, null).toString());
		OAuth2ProviderShadow.standIn.revokeRefreshTokens();
		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());

		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The failed sync must have posted notification 78979; its saved intent is what a tap on
		// it would send.
		Intent intent = shadowOf(shadowOf(notifications).getNotification(78979).contentIntent).getSavedIntent();
		assertEquals(SmoothUpdateAuthDispatchActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// The dispatch activity chooses which screen to open; the intent it starts must resolve to
		// OAuth2PasswordCheck for this account.
		Intent started = shadowOf(Robolectric.buildActivity(SmoothUpdateAuthDispatchActivity.class, intent).setup().get()).getNextStartedActivity();
		assertEquals(OAuth2PasswordCheck.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		OAuth2PasswordCheck check = Robolectric.buildActivity(OAuth2PasswordCheck.class, started).setup().get();
		OAuthAuthenticatorActivityTest.login(check, "allow");
		// The check finishes after the new sign-in; waitFor keeps idling the main looper until
		// then.
		waitFor(check::isFinishing);

		put("retro", "Retro");
		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		// Sorted by title, both events are present, so the sync after the new sign-in succeeded.
		assertEquals("[Retro, Review]", SyncHost.column(app, Events.CONTENT_URI, Events.TITLE, null, Events.TITLE));
	}


	private static void put(String uid, String summary) throws Exception
	{
		// Writes the event directly to Radicale at alice/work/<uid>.ics with alice's password
		// rather than through OAuth, so the next sync has a new event to fetch; the UID also
		// serves as the file name.
		OAuth2ProviderShadow.radicale.putCalendarObject("alice", "secret", "alice/work/" + uid + ".ics", "BEGIN:VEVENT\r\nUID:" + uid
			+ "\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:20300101T140000Z\r\nDTEND:20300101T150000Z\r\nSUMMARY:" + summary + "\r\nEND:VEVENT\r\n");
	}


	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 10 ms and idles the main looper each round so posted work can run; it fails
		// after 1000 rounds, about 10 seconds.
		for (int i = 0; !condition.getAsBoolean(); ++i)
		{
			assertTrue("waited in vain", i < 1000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

/*
 * Performs a real OAuth2 login through the app's flow against the provider shadow. It then stores
 * an account whose access token has already expired, plus a calendar bound to a collection on the
 * shadow's DAV server. The test puts an event on that server directly and runs a calendar sync.
 * The sync must refresh the token through the app's authenticator and bring the event into the
 * calendar provider. setUp has to finish the login before the account is stored, because the
 * refresh token comes from the flow.
 */
package org.dmfs.android.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import app.calendar.entity.CalendarManager;

import com.android.providers.calendar.CalendarProviderStub;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lib.core.oauth.OAuth2Flow;

import org.dmfs.android.authenticator.secrets.OAuth2AuthToken;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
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
import org.robolectric.shadows.ShadowContentResolver;

import testsupport.AccountManagerShadow;
import testsupport.OAuth2ProviderShadow;
import testsupport.SyncHost;


/**
 * The refresh of an expired OAuth2 access token when a sync starts, through the calendar sync adapter, the sign-in stand-in and Radicale, with an
 * Account Manager that asks the app's authenticator for tokens as the device's does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { OAuth2ProviderShadow.class, AccountManagerShadow.class }, instrumentedPackages = "com.taltevel.android.core")
public class OAuth2AuthenticatorTest
{
	// This one string serves as the URI the flow is created from and as the token type under which
	// the access token is stored and read back.
	private final static String TYPE = "oauth2:dav-appsuite-dev.open-xchange.com#scope=caldav";

	private Application app;
	private Account account;


	@Before
	public void setUp() throws Exception
	{
		// The provider and its server must run before the flow starts, because the login goes
		// through them.
		OAuth2ProviderShadow.startWithCalendar();
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		SyncHost.bindAccountService(app);

		// a login through the app's OAuth2 flow
		OAuth2Flow flow = new OAuth2(app, Uri.parse(TYPE)).createFlow();
		flow.init();
		// processUrl(null) yields the login page. Feeding it the page the shadow returns after a
		// granted login completes the flow, which the null result confirms.
		String loginPage = flow.processUrl(null);
		assertNull(flow.processUrl(OAuth2ProviderShadow.login(loginPage, "alice", "secret", "allow")));

		// the account as the OAuth setup stores it, with an access token that has expired
		String base = OAuth2ProviderShadow.standIn.getBaseUri().toString();
		account = new Account("alice", app.getString(StringResourceIds.account_type));
		Bundle userData = new Bundle();
		userData.putString("HOST", base);
		userData.putString("URL", base + "alice/work/");
		userData.putString("RO", "false");
		userData.putString("authtoken_type", TYPE);
		AccountManager accountManager = AccountManager.get(app);
		accountManager.addAccountExplicitly(account, new OAuth2Secret(app, flow.getRefreshToken(), "dav-appsuite-dev.open-xchange.com", null).toString(),
			userData);
		// The expiry lies 1000 ms in the past, so the sync must refresh before it can make any
		// request.
		accountManager.setAuthToken(account, TYPE, new OAuth2AuthToken(app, flow.getAccessCode(), System.currentTimeMillis() - 1000, null, null).toString());
		CalendarManager calendars = new CalendarManager(app, account.name, account.type);
		calendars.insertCalendarWithOptions("Work", "caldav" + base.substring(4) + "alice/work/", 0xff0000ff, true, false);
		// Flushes so the calendar row exists before the sync looks for it.
		calendars.flushBatches();
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
		// The account must be syncable and have a registered adapter type for the sync host to run
		// the adapter.
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(CalendarContract.AUTHORITY, account.type, true, true) });
	}


	@After
	public void tearDown() throws Exception
	{
		OAuth2ProviderShadow.stop();
	}


	@Test
	public void expiredTokenIsRefreshedOnSync() throws Exception
	{

		// Puts the event straight on the server with Basic credentials, outside the app, so the
		// sync has something to download.
		HttpURLConnection put = (HttpURLConnection) new URL(OAuth2ProviderShadow.radicale.url() + "alice/work/review.ics").openConnection();
		put.setRequestMethod("PUT");
		put.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)));
		put.setRequestProperty("Content-Type", "text/calendar");
		put.setDoOutput(true);
		try (OutputStream out = put.getOutputStream())
		{
			out.write(("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:test\r\nBEGIN:VEVENT\r\nUID:review\r\nDTSTAMP:20240101T000000Z\r\n"
				+ "DTSTART:20300101T140000Z\r\nDTEND:20300101T150000Z\r\nSUMMARY:Review\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// 201 means the server created the resource.
		assertEquals(201, put.getResponseCode());

		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());

		// Two tokens were issued: one at the login and one from the refresh during the sync.
		assertEquals(2, OAuth2ProviderShadow.standIn.issuedAccessTokens());
		OAuth2AuthToken token = new OAuth2AuthToken(AccountManager.get(app).peekAuthToken(account, TYPE));
		// The token must be unlocked with the app context before its expiry can be read.
		token.unlock(app);
		assertTrue(token.getExpiresAt() > System.currentTimeMillis());
		Cursor events = app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.TITLE }, null, null, null);
		assertTrue(events.moveToFirst());
		// The event put on the server arrived in the calendar provider, which shows the refreshed
		// token was accepted.
		assertEquals("Review", events.getString(0));
		events.close();
	}

}

/*
 * Sets up a CardDAV account through the OAuth setup screen. A SignInStandIn server sits in front
 * of a Radicale server that holds dave's Friends address book; both are started before the test
 * and closed after it. The test reads the login page the setup's WebView loaded, posts the
 * credentials to it directly over HTTP, and hands the resulting redirect to the WebView client as
 * if the browser had followed it. It then waits on the login thread twice, answers the account
 * name request by hand, and checks the stored URL and the address book row.
 */
package org.dmfs.carddav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.providers.contacts.ContactsProviderStub;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.dmfs.android.provider.addressbooks.AddressbookProvider;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import signin.SignInStandIn;
import testsupport.AccountUserDataShadow;
import testsupport.OAuth2ProviderShadow;
import testsupport.Radicale;


/**
 * CardDAV setup through an OAuth2 login at the sign-in stand-in, with the address book found on Radicale behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { OAuth2ProviderShadow.class, AccountUserDataShadow.class }, instrumentedPackages = "com.taltevel.android.core")
public class OAuthAuthenticatorActivityTest
{
	private Radicale radicale;
	private SignInStandIn signIn;


	@Before
	public void setUp() throws Exception
	{
		radicale = Radicale.start("dave", "secret");
		radicale.createAddressBook("dave", "friends", "Friends");
		signIn = new SignInStandIn("dave", "secret", URI.create(radicale.url()));
		// The provider shadow is pointed at this server through a static field, so it must be set
		// before the setup activity is built.
		OAuth2ProviderShadow.standIn = signIn;
	}


	@After
	public void tearDown() throws Exception
	{
		// The sign-in server is closed first, then the Radicale server behind it.
		signIn.close();
		radicale.close();
	}


	@Test
	public void loginFindsAddressBookAndCreatesAccount() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String authority = app.getString(StringResourceIds.addressbook_authority);
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(AddressbookProvider.class, authority);
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(authority, app.getString(StringResourceIds.account_type),
			true, true) });
		Bundle defaults = new Bundle();
		// The defaults bundle gives the setup the OAuth2 auth type with the carddav scope.
		defaults.putString("auth", "oauth2:dav-appsuite-dev.open-xchange.com#scope=carddav");
		OAuthAuthenticatorActivity setup = Robolectric.buildActivity(OAuthAuthenticatorActivity.class,
			new Intent().putExtra("url", signIn.getBaseUri() + "dave/").putExtra("defaults", defaults)).setup().get();

		// The WebView is taken as the first child of the activity's content frame.
		WebView webView = (WebView) ((ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0);
		String loginPage = shadowOf(webView).getLastLoadedUrl();
		// The login page URL is split at its first '?': the part before it is the address posted
		// to, and the query after it becomes the form body, with user, password and action=allow
		// appended.
		HttpURLConnection connection = (HttpURLConnection) new URL(loginPage.substring(0, loginPage.indexOf('?'))).openConnection();
		// Redirects are not followed, so the Location header carrying the callback URL can be read
		// and handed to the WebView client.
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write((loginPage.substring(loginPage.indexOf('?') + 1) + "&user=dave&password=secret&action=allow").getBytes(StandardCharsets.UTF_8));
		}
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
		// the token check and address book search, then the check of the address book
		for (int i = 0; i < 2; ++i)
		{
			// Each round joins whichever login thread is current at that point, for up to 30
			// seconds, then idles the main looper so that stage's result is handled.
			setup.loginThread.join(30000);
			shadowOf(Looper.getMainLooper()).idle();
		}

		ShadowActivity screen = shadowOf(setup);
		Intent name = screen.getNextStartedActivityForResult().intent;
		assertEquals(GetAccountNameActivity.class.getName(), name.getComponent().getClassName());
		// The name screen is prefilled with the address book's display name from the server.
		assertEquals("Friends", name.getStringExtra("aname"));
		// Robolectric does not deliver the result, so it is fed back by hand with the chosen name
		// and rw set to false.
		screen.receiveResult(name, Activity.RESULT_OK, new Intent().putExtra("aname", "Dave's friends").putExtra("rw", false));

		assertTrue(setup.isFinishing());
		Account account = new Account("Dave's friends", app.getString(StringResourceIds.account_type));
		// The stored URL is built on the sign-in server's base rather than Radicale's, because the
		// address book is reached through that server.
		assertEquals(signIn.getBaseUri() + "dave/friends/", AccountManager.get(app).getUserData(account, "URL"));
		Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + authority + "/addressbooks"), new String[] { "source" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(signIn.getBaseUri() + "dave/friends/", cursor.getString(0));
		cursor.close();
	}
}

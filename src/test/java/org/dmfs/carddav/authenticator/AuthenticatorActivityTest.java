/*
 * Runs the CardDAV account setup against a Radicale server that is started fresh for each test,
 * with user dave and a Friends address book. The contacts provider and the app's address book
 * provider are registered in the Robolectric content resolver before any test runs. The login
 * helper fills in the server address, user name and password, clicks OK, waits for the
 * verification thread and then drains the main looper, so each test sees the setup's outcome. A
 * correct login leads to the account name screen, whose result creates the account, its user data
 * and its address book row. A wrong password keeps the setup open with an error dialog. Two
 * further tests check the SSL box and the options screen without contacting the server.
 */
package org.dmfs.carddav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.providers.contacts.ContactsProviderStub;

import org.dmfs.android.provider.addressbooks.AddressbookProvider;
import org.dmfs.authenticator.SetupOptionsActivity;
import org.dmfs.carddav.lib.R;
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
import org.robolectric.shadows.ShadowDialog;

import testsupport.AccountUserDataShadow;
import testsupport.Radicale;


/**
 * The CardDAV account setup, started with the account chooser's intent, against Radicale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountUserDataShadow.class)
public class AuthenticatorActivityTest
{
	/**
	 * Started in setUp and closed in tearDown, so each test gets its own server with one user and
	 * one address book.
	 */
	private Radicale radicale;
	private Application app;
	private String authority;


	@Before
	public void setUp() throws Exception
	{
		radicale = Radicale.start("dave", "secret");
		radicale.createAddressBook("dave", "friends", "Friends");
		app = RuntimeEnvironment.getApplication();
		authority = app.getString(StringResourceIds.addressbook_authority);
		// Both providers are registered before any activity runs, so the account creation can
		// write the address book row that the first test queries.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(AddressbookProvider.class, authority);
		// the host knows the contacts sync adapter from the manifest
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(authority, app.getString(StringResourceIds.account_type),
			true, true) });
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	@Test
	public void addressUserPasswordAndNameCreateTheAccountWithItsAddressBook() throws Exception
	{
		AuthenticatorActivity setup = login("secret");
		// A successful login does not create the account yet; it first asks for a name through an
		// activity started for result.
		ShadowActivity.IntentForResult nameRequest = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(GetAccountNameActivity.class.getName(), nameRequest.intent.getComponent().getClassName());

		GetAccountNameActivity nameScreen = Robolectric.buildActivity(GetAccountNameActivity.class, nameRequest.intent).setup().get();
		((EditText) nameScreen.findViewById(R.id.account_name)).setText("Dave at home");
		nameScreen.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(nameScreen).getResultCode());
		// Robolectric does not route results between activities, so the name screen's result
		// intent is handed to the setup by hand; this is the step that creates the account checked
		// below.
		shadowOf(setup).receiveResult(nameRequest.intent, Activity.RESULT_OK, shadowOf(nameScreen).getResultIntent());

		assertTrue(setup.isFinishing());
		Account account = new Account("Dave at home", app.getString(StringResourceIds.account_type));
		AccountManager accountManager = AccountManager.get(app);
		// Exactly one account of the app's type must exist, named as it was typed on the name
		// screen.
		assertEquals(1, accountManager.getAccountsByType(account.type).length);
		// The discovered address book URL is the server base plus the user and collection path,
		// for example base + dave/friends/.
		String book = radicale.url() + "dave/friends/";
		assertEquals(book, accountManager.getUserData(account, "URL"));
		assertEquals("dave", accountManager.getUserData(account, "USER"));
		assertEquals(1, ContentResolver.getIsSyncable(account, authority));
		// The address book provider must hold exactly one row, whose source is that URL and whose
		// name is the server's display name Friends.
		Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + authority + "/addressbooks"), new String[] { "source", "name" },
			null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(book, cursor.getString(0));
		assertEquals("Friends", cursor.getString(1));
		assertFalse(cursor.moveToNext());
		cursor.close();
	}


	@Test
	public void aWrongPasswordShowsTheLoginError() throws Exception
	{
		AuthenticatorActivity setup = login("wrong");
		// A refused login must leave the setup open, start no activity, show the login error
		// dialog and create no account.
		assertFalse(setup.isFinishing());
		assertEquals(null, shadowOf(setup).getNextStartedActivity());
		assertEquals(app.getString(StringResourceIds.dlg_login_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(StringResourceIds.account_type)).length);
	}


	/**
	 * The SSL box follows the scheme of the server address as it is typed.
	 */
	@Test
	public void theSslBoxFollowsTheTypedScheme()
	{
		AuthenticatorActivity setup = Robolectric.buildActivity(AuthenticatorActivity.class, setupIntent()).setup().get();
		CheckBox ssl = setup.findViewById(R.id.ssl);
		((EditText) setup.findViewById(R.id.server)).setText("https://dav.example.com/");
		assertTrue(ssl.isChecked());
		((EditText) setup.findViewById(R.id.server)).setText("http://dav.example.com/");
		assertFalse(ssl.isChecked());
	}


	/**
	 * The setup's options open with the proxy type the setup holds as the list's summary.
	 */
	@Test
	public void theOptionsShowTheProxyTypeOfTheSetup()
	{
		AuthenticatorActivity setup = Robolectric.buildActivity(AuthenticatorActivity.class, setupIntent()).setup().get();
		shadowOf(setup).clickMenuItem(R.id.account_setup_options);
		Intent options = shadowOf(setup).getNextStartedActivity();
		SetupOptionsActivity activity = Robolectric.buildActivity(SetupOptionsActivity.class, options).setup().get();
		assertEquals("No proxy", activity.findPreference("proxy_type").getSummary().toString());
	}


	private Intent setupIntent()
	{
		// The action and the password:carddav data URI match what the account chooser sends;
		// setPackage keeps intent resolution inside the app.
		return new Intent("org.dmfs.authenticator.action.SETUP_ACCOUNT", Uri.parse("password:carddav")).setPackage(app.getPackageName());
	}


	/**
	 * Starts the setup with the intent of the account chooser, enters the server address, user and password, clicks OK and waits for the discovery.
	 */
	private AuthenticatorActivity login(String password) throws Exception
	{
		Intent intent = setupIntent();
		// Confirms that the manifest routes the chooser's intent to this activity before the test
		// builds the activity directly.
		assertEquals(AuthenticatorActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		AuthenticatorActivity setup = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
		((EditText) setup.findViewById(R.id.server)).setText(radicale.url());
		((EditText) setup.findViewById(R.id.username_edit)).setText("dave");
		((EditText) setup.findViewById(R.id.password_edit)).setText(password);
		setup.findViewById(R.id.ok_button).performClick();
		// verifyThread runs the server discovery off the main thread; it is joined for up to 30
		// seconds, then the main looper is idled so the results posted there are delivered.
		setup.verifyThread.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
		return setup;
	}
}

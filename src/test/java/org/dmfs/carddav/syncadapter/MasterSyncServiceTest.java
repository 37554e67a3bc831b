package org.dmfs.carddav.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.ContactsProviderStub;
import com.taltevel.android.core.services.LegacyAccountService;

import contacts.groups.ContactsManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dmfs.android.authenticator.AccountAuthenticator;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.android.provider.addressbooks.AddressbookUris;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import testsupport.Radicale;


/**
 * Contacts sync through the sync adapter of {@link MasterSyncService}, as the host starts it, between Radicale and the contacts provider
 * stand-in, with the app's address-book and pending-membership providers.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterSyncServiceTest
{
	private Radicale radicale;
	private Application app;
	private Account account;
	private String authority;


	@Before
	public void setUp() throws Exception
	{
		radicale = Radicale.start("alice", "secret");
		radicale.createAddressBook("alice", "contacts", "Contacts");
		app = RuntimeEnvironment.getApplication();
		authority = app.getString(StringResourceIds.addressbook_authority);
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		Intent intent = new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, LegacyAccountService.class),
			Robolectric.buildService(LegacyAccountService.class, intent).create().get().onBind(intent));

		// the account and its address book as the setup screens store them
		account = new Account("alice", app.getString(StringResourceIds.account_type));
		Bundle userData = new Bundle();
		userData.putString("URL", radicale.url() + "alice/contacts/");
		userData.putString("address_book_url", radicale.url() + "alice/contacts/");
		userData.putString("USER", "alice");
		userData.putString("RO", "false");
		userData.putString("group_type", "categories");
		AccountManager accountManager = AccountManager.get(app);
		accountManager.addAccountExplicitly(account, new UserCredentialsSecret(app, "alice", "secret", null).toString(), userData);
		accountManager.setAuthToken(account, "password:",
			new AccountAuthenticator(app).getAuthToken(null, account, "password:", null).getString(AccountManager.KEY_AUTHTOKEN));
		new ContactsManager(app, account).insertAccountSource(radicale.url() + "alice/contacts/", "Contacts", true, true);
		ContentResolver.setIsSyncable(account, authority, 1);
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(authority, account.type, true, true) });
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	@Test
	public void contactsGroupsAndPhotosAreSyncedBothWays() throws Exception
	{
		put("jane.vcf", "UID:jane-1\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\nTEL;TYPE=CELL:+1 555 0100\r\nPHOTO;ENCODING=b;TYPE=JPEG:" + jpeg() + "\r\n");
		put("john.vcf", "UID:john-1\r\nFN:John Smith\r\nN:Smith;John;;;\r\n");
		put("friends.vcf", "UID:friends\r\nFN:Friends\r\nN:Friends;;;;\r\nX-ADDRESSBOOKSERVER-KIND:group\r\n"
			+ "X-ADDRESSBOOKSERVER-MEMBER:urn:uuid:john-1\r\n");

		// the address book is there for the sync adapter
		Cursor books = app.getContentResolver().query(AddressbookUris.AddressbooksUri.getAddressbooksUri(authority), null, null, null, null);
		assertTrue(books.moveToFirst());
		assertEquals("Contacts", books.getString(books.getColumnIndexOrThrow("name")));
		assertEquals(account.name, books.getString(books.getColumnIndexOrThrow("_account_name")));
		books.close();

		sync();
		assertEquals("[Jane Doe, John Smith]", names());
		long jane = rawContactId("Jane Doe");
		assertNotNull(column(Photo.PHOTO, Photo.CONTENT_ITEM_TYPE, jane));
		assertEquals("+1 555 0100", column(Phone.NUMBER, Phone.CONTENT_ITEM_TYPE, jane));
		Cursor group = app.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE }, null, null, null);
		assertTrue(group.moveToFirst());
		assertEquals("Friends", group.getString(1));
		assertEquals(group.getString(0), column(GroupMembership.GROUP_ROW_ID, GroupMembership.CONTENT_ITEM_TYPE, rawContactId("John Smith")));
		group.close();

		// a local change and a local delete
		ContentResolver resolver = app.getContentResolver();
		ContentValues phone = new ContentValues();
		phone.put(Phone.NUMBER, "+1 555 0199");
		resolver.update(Data.CONTENT_URI, phone, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[] { Long.toString(jane),
			Phone.CONTENT_ITEM_TYPE });
		resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId("John Smith")), null, null);

		sync();
		assertTrue(request("GET", "alice/contacts/jane.vcf", null).contains("+1 555 0199"));
		assertTrue(request("GET", "alice/contacts/john.vcf", null).startsWith("404"));
		assertEquals("[Jane Doe]", names());

		// a change on the server
		put("jane.vcf", "UID:jane-1\r\nFN:Jane Roe\r\nN:Roe;Jane;;;\r\nTEL;TYPE=CELL:+1 555 0199\r\n");
		sync();
		assertEquals("[Jane Roe]", names());
	}


	/**
	 * Starts a sync through the binder of the sync service, as the host does, and waits for its end.
	 */
	private void sync() throws Exception
	{
		Intent intent = new Intent("android.content.SyncAdapter");
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(MasterSyncService.class, intent).create().get().onBind(intent));
		CountDownLatch finished = new CountDownLatch(1);
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub()
		{
			@Override
			public void sendHeartbeat()
			{
			}


			@Override
			public void onFinished(SyncResult result)
			{
				finished.countDown();
			}
		}, authority, account, new Bundle());
		ShadowBinder.reset();
		for (int i = 0; !finished.await(10, TimeUnit.MILLISECONDS); ++i)
		{
			assertTrue("the sync did not end", i < 12000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}


	/**
	 * Returns the display names of the raw contacts that are not deleted, sorted.
	 */
	private String names()
	{
		List<String> result = new ArrayList<>();
		Cursor cursor = app.getContentResolver().query(Data.CONTENT_URI, new String[] { StructuredName.DISPLAY_NAME }, Data.MIMETYPE + "=? AND "
			+ Data.RAW_CONTACT_ID + " IN (SELECT _id FROM raw_contacts WHERE deleted=0)", new String[] { StructuredName.CONTENT_ITEM_TYPE },
			StructuredName.DISPLAY_NAME);
		while (cursor.moveToNext())
		{
			result.add(cursor.getString(0));
		}
		cursor.close();
		return result.toString();
	}


	private long rawContactId(String name)
	{
		Cursor cursor = app.getContentResolver().query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID }, Data.MIMETYPE + "=? AND "
			+ StructuredName.DISPLAY_NAME + "=?", new String[] { StructuredName.CONTENT_ITEM_TYPE, name }, null);
		assertTrue(name, cursor.moveToFirst());
		long id = cursor.getLong(0);
		cursor.close();
		return id;
	}


	private String column(String column, String mimetype, long rawContactId)
	{
		Cursor cursor = app.getContentResolver().query(Data.CONTENT_URI, new String[] { column }, Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID
			+ "=?", new String[] { mimetype, Long.toString(rawContactId) }, null);
		String result = cursor.moveToFirst() ? (column.equals(Photo.PHOTO) ? (cursor.isNull(0) ? null : "photo") : cursor.getString(0)) : null;
		cursor.close();
		return result;
	}


	private static String jpeg() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}


	private void put(String name, String properties) throws Exception
	{
		request("PUT", "alice/contacts/" + name, "BEGIN:VCARD\r\nVERSION:3.0\r\n" + properties + "END:VCARD\r\n");
	}


	/**
	 * Sends a request as alice to Radicale and returns the status code and the response body.
	 */
	private String request(final String method, String path, String body) throws Exception
	{
		HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase()
		{
			@Override
			public String getMethod()
			{
				return method;
			}
		};
		request.setURI(URI.create(radicale.url() + path));
		request.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)));
		if (body != null)
		{
			request.setEntity(new StringEntity(body, "UTF-8"));
			request.setHeader("Content-Type", "text/vcard");
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse response = client.execute(request);
			return response.getStatusLine().getStatusCode() + " " + (response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()));
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}
}

/*
 * Runs whole contact syncs of MasterSyncService through SyncHost against a Radicale server started
 * for each test, then checks both sides: the device through ContactsContract queries and the
 * server through radicale.request. setUp does the following before each test: starts the server
 * with one address book, registers the contacts provider, adds an account whose user data points
 * at that book, and makes the account syncable. After that, each test only puts cards and calls
 * sync. The private helpers read and edit contacts by display name and MIME type, and put wraps
 * vCard properties into a version 3.0 card. tearDown closes the server after each test.
 */
package org.dmfs.carddav.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.ContactsProviderStub;

import contacts.groups.ContactsManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.dmfs.android.provider.addressbooks.AddressbookUris;
import org.dmfs.carddav.photosync.PhotoSyncService;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.contacts.providers.PendingMembershipUris;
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
import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * Contacts sync through the sync adapter of {@link MasterSyncService}, as the host starts it, between Radicale and the contacts provider
 * stand-in, with the app's address-book and pending-membership providers.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterSyncServiceTest
{
	/**
	 * Started in setUp before each test and closed in tearDown after it.
	 */
	private Radicale radicale;
	private Application app;
	private Account account;
	/**
	 * Address-book authority from the app's string resources; the account is made syncable for it,
	 * the sync adapter type is registered under it, and every sync runs on it.
	 */
	private String authority;


	@Before
	public void setUp() throws Exception
	{
		// This user name and password are the ones every later request and the account itself use,
		// so they must stay in step.
		radicale = Radicale.start("alice", "secret");
		radicale.createAddressBook("alice", "contacts", "Contacts");
		app = RuntimeEnvironment.getApplication();
		authority = app.getString(StringResourceIds.addressbook_authority);
		// Registers the contacts provider class under the ContactsContract authority, so that both
		// the queries below and the sync adapter's writes reach it.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		SyncHost.bindAccountService(app);

		// the account and its address book as the setup screens store them
		Bundle userData = new Bundle();
		// URL and address_book_url both name the collection made by createAddressBook above, whose
		// path is the user name followed by the book name.
		userData.putString("URL", radicale.url() + "alice/contacts/");
		userData.putString("address_book_url", radicale.url() + "alice/contacts/");
		userData.putString("USER", "alice");
		userData.putString("RO", "false");
		userData.putString("group_type", "categories");
		account = SyncHost.addAccount(app, "alice", "secret", userData);
		// Stores the address book for the account in the app's provider; the first test reads it
		// back by name and account name.
		new ContactsManager(app, account).insertAccountSource(radicale.url() + "alice/contacts/", "Contacts", true, true);
		// Marks the account syncable for the authority and registers a sync adapter type for that
		// authority and account type that is user visible and supports uploads.
		ContentResolver.setIsSyncable(account, authority, 1);
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(authority, account.type, true, true) });
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	/**
	 * Three syncs in a row: the first pulls two contacts and a group card, the second pushes a
	 * local edit and a delete, and the third pulls a rename made on the server.
	 */
	@Test
	public void contactsGroupsAndPhotosAreSyncedBothWays() throws Exception
	{
		// The photo is the Base64 text of a small JPEG from jpeg(), put inline with ENCODING=b as
		// vCard 3.0 allows.
		put("jane.vcf", "UID:jane-1\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\nTEL;TYPE=CELL:+1 555 0100\r\nPHOTO;ENCODING=b;TYPE=JPEG:" + jpeg() + "\r\n");
		put("john.vcf", "UID:john-1\r\nFN:John Smith\r\nN:Smith;John;;;\r\n");
		// A card of kind group whose member line names John's UID becomes a device group with John
		// in it rather than a contact, so names() lists only two people.
		put("friends.vcf", "UID:friends\r\nFN:Friends\r\nN:Friends;;;;\r\nX-ADDRESSBOOKSERVER-KIND:group\r\n"
			+ "X-ADDRESSBOOKSERVER-MEMBER:urn:uuid:john-1\r\n");

		// the address book is there for the sync adapter
		Cursor books = app.getContentResolver().query(AddressbookUris.AddressbooksUri.getAddressbooksUri(authority), null, null, null, null);
		assertTrue(books.moveToFirst());
		assertEquals("Contacts", books.getString(books.getColumnIndexOrThrow("name")));
		assertEquals(account.name, books.getString(books.getColumnIndexOrThrow("_account_name")));
		books.close();

		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		// names() orders by display name, so the expected text is alphabetical.
		assertEquals("[Jane Doe, John Smith]", names());
		long jane = rawContactId("Jane Doe");
		// column() reports the photo as "photo" or null rather than its bytes, so assertNotNull
		// checks that a photo row with data exists.
		assertNotNull(column(Photo.PHOTO, Photo.CONTENT_ITEM_TYPE, jane));
		assertEquals("+1 555 0100", column(Phone.NUMBER, Phone.CONTENT_ITEM_TYPE, jane));
		Cursor group = app.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE }, null, null, null);
		assertTrue(group.moveToFirst());
		assertEquals("Friends", group.getString(1));
		// The GROUP_ROW_ID of John's membership row must equal the _id of the only group; both
		// sides are compared as strings.
		assertEquals(group.getString(0), column(GroupMembership.GROUP_ROW_ID, GroupMembership.CONTENT_ITEM_TYPE, rawContactId("John Smith")));
		group.close();

		// a local change and a local delete
		setPhone(jane, "+1 555 0199");
		// names() keeps only raw contacts with deleted=0, so a contact just flagged deleted by
		// this call drops out of it.
		app.getContentResolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId("John Smith")), null, null);

		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		assertTrue(radicale.request("alice", "secret", "GET", "alice/contacts/jane.vcf", null, null).contains("+1 555 0199"));
		// The text returned for a card that is gone from the server begins with the 404 status.
		assertTrue(radicale.request("alice", "secret", "GET", "alice/contacts/john.vcf", null, null).startsWith("404"));
		assertEquals("[Jane Doe]", names());

		// a change on the server
		put("jane.vcf", "UID:jane-1\r\nFN:Jane Roe\r\nN:Roe;Jane;;;\r\nTEL;TYPE=CELL:+1 555 0199\r\n");
		// The new server card has another name and no photo; after the sync the device holds only
		// the new name.
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		assertEquals("[Jane Roe]", names());
	}


	@Test
	public void aChangeTheServerRefusesStaysOnTheDevice() throws Exception
	{
		put("jane.vcf", "UID:jane-1\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\nTEL;TYPE=CELL:+1 555 0100\r\n");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		long jane = rawContactId("Jane Doe");
		setPhone(jane, "+1 555 0199");
		// John's card arrives only after the first sync, so the read-only sync below must still
		// fetch it while Jane's upload is refused.
		put("john.vcf", "UID:john-1\r\nFN:John Smith\r\nN:Smith;John;;;\r\n");

		// Radicale refuses the upload into the read-only address book (403): the server keeps its card, the device keeps the change and
		// the sync goes on with the rest
		radicale.setReadOnly("alice", "contacts", true);
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		// The server still has the old number 0100, while the device keeps 0199 and also gains
		// John.
		assertTrue(radicale.request("alice", "secret", "GET", "alice/contacts/jane.vcf", null, null).contains("+1 555 0100"));
		assertEquals("+1 555 0199", column(Phone.NUMBER, Phone.CONTENT_ITEM_TYPE, jane));
		assertEquals("[Jane Doe, John Smith]", names());
	}


	/**
	 * A group card naming a member the device does not have yet leaves a pending_memberships row
	 * with that UID. Once the contact arrives, the membership is written and the row goes away.
	 */
	@Test
	public void aMembershipWaitsForItsContact() throws Exception
	{
		put("friends.vcf", "UID:friends\r\nFN:Friends\r\nN:Friends;;;;\r\nX-ADDRESSBOOKSERVER-KIND:group\r\nX-ADDRESSBOOKSERVER-MEMBER:urn:uuid:john-1\r\n");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		// The pending-memberships table is reached through the URI that PendingMembershipUris
		// builds for this app.
		Uri pending = PendingMembershipUris.getInstance(app).getUri("pending_memberships");
		Cursor waiting = app.getContentResolver().query(pending, new String[] { "contact_uid" }, null, null, null);
		assertTrue(waiting.moveToFirst());
		assertEquals("john-1", waiting.getString(0));
		waiting.close();

		put("john.vcf", "UID:john-1\r\nFN:John Smith\r\nN:Smith;John;;;\r\n");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		Cursor group = app.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID }, null, null, null);
		assertTrue(group.moveToFirst());
		assertEquals(group.getString(0), column(GroupMembership.GROUP_ROW_ID, GroupMembership.CONTENT_ITEM_TYPE, rawContactId("John Smith")));
		group.close();
		waiting = app.getContentResolver().query(pending, null, null, null, null);
		// John's membership now exists, so no pending row is left.
		assertEquals(0, waiting.getCount());
		waiting.close();
	}


	/**
	 * Two contacts that swap groups on the server end up each in its new group on the device.
	 */
	@Test
	public void contactsThatSwapGroupsOnTheServerEndUpInTheirNewGroups() throws Exception
	{
		// Jane and Friends come in the first sync, John and Family in the second, so each contact's raw contact id is the id of its new group
		put("jane.vcf", "UID:jane-1\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\n");
		put("friends.vcf", "UID:friends\r\nFN:Friends\r\nN:Friends;;;;\r\nX-ADDRESSBOOKSERVER-KIND:group\r\nX-ADDRESSBOOKSERVER-MEMBER:urn:uuid:john-1\r\n");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		put("john.vcf", "UID:john-1\r\nFN:John Smith\r\nN:Smith;John;;;\r\n");
		put("family.vcf", "UID:family\r\nFN:Family\r\nN:Family;;;;\r\nX-ADDRESSBOOKSERVER-KIND:group\r\nX-ADDRESSBOOKSERVER-MEMBER:urn:uuid:jane-1\r\n");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());

		// The server swaps the members: Friends now lists Jane and Family lists John.
		put("friends.vcf", "UID:friends\r\nFN:Friends\r\nN:Friends;;;;\r\nX-ADDRESSBOOKSERVER-KIND:group\r\nX-ADDRESSBOOKSERVER-MEMBER:urn:uuid:jane-1\r\n");
		put("family.vcf", "UID:family\r\nFN:Family\r\nN:Family;;;;\r\nX-ADDRESSBOOKSERVER-KIND:group\r\nX-ADDRESSBOOKSERVER-MEMBER:urn:uuid:john-1\r\n");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		// Ordered by title, so the first row is Family and the second is Friends; John is expected
		// in the first and Jane in the second.
		Cursor groups = app.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID }, null, null, Groups.TITLE);
		assertTrue(groups.moveToNext());
		assertEquals(groups.getString(0), column(GroupMembership.GROUP_ROW_ID, GroupMembership.CONTENT_ITEM_TYPE, rawContactId("John Smith")));
		assertTrue(groups.moveToNext());
		assertEquals(groups.getString(0), column(GroupMembership.GROUP_ROW_ID, GroupMembership.CONTENT_ITEM_TYPE, rawContactId("Jane Doe")));
		groups.close();
	}


	/**
	 * A category with a backslash becomes a group of that name on the device and comes back unchanged to the server.
	 */
	@Test
	public void aCategoryWithABackslashKeepsItsName() throws Exception
	{
		// The four backslashes of the Java literal give two in the card, which is the vCard escape
		// for one, so the device group is named Work\Projects.
		put("jane.vcf", "UID:jane-1\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\nTEL;TYPE=CELL:+1 555 0100\r\nCATEGORIES:Work\\\\Projects\r\n");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		Cursor group = app.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups.TITLE }, null, null, null);
		assertTrue(group.moveToFirst());
		assertEquals("Work\\Projects", group.getString(0));
		group.close();

		// A local edit makes the next sync upload the card, which must write the category escaped
		// again with two backslashes.
		setPhone(rawContactId("Jane Doe"), "+1 555 0199");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		// Matched together with its CRLF, so that a longer value or a doubly escaped one fails.
		assertTrue(radicale.request("alice", "secret", "GET", "alice/contacts/jane.vcf", null, null).contains("CATEGORIES:Work\\\\Projects\r\n"));
	}


	/**
	 * A number whose own label is changed on the device keeps sharing its group with the label.
	 */
	@Test
	public void aRenamedCustomLabelStaysWithItsNumber() throws Exception
	{
		// The item1 prefix ties the number to its custom label Boat, and the device keeps that
		// label in the phone row's LABEL column, which the update below changes.
		put("jane.vcf", "UID:jane-1\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\nitem1.TEL:+1 555 0100\r\nitem1.X-ABLABEL:Boat\r\n");
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		ContentValues label = new ContentValues();
		label.put(Phone.LABEL, "Yacht");
		app.getContentResolver().update(Data.CONTENT_URI, label, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[] {
			Long.toString(rawContactId("Jane Doe")), Phone.CONTENT_ITEM_TYPE });
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		String card = radicale.request("alice", "secret", "GET", "alice/contacts/jane.vcf", null, null);
		// After the upload, both lines must still carry the item1 group name, and the label must
		// be the new one.
		assertTrue(card, card.contains("item1.TEL:+1 555 0100\r\n") && card.contains("item1.X-ABLABEL:Yacht\r\n"));
	}


	/**
	 * Runs with AccountManagerShadow so that a token the cache cannot give is asked of the app's
	 * authenticator service.
	 */
	@Test
	@Config(shadows = AccountManagerShadow.class)
	public void addressBooksOfTheirOwnGetAccountsThatGoWithTheAccount() throws Exception
	{
		radicale.createAddressBook("alice", "work", "Work");
		radicale.createAddressBook("alice", "friends", "Friends");
		// Written with a full card here because put() only writes into the contacts collection.
		radicale.request("alice", "secret", "PUT", "alice/work/jane.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:jane-1\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\n"
			+ "PHOTO;ENCODING=b;TYPE=JPEG:" + jpeg() + "\r\nEND:VCARD\r\n", "text/vcard");
		Bundle collections = new Bundle();
		collections.putBoolean("org.dmfs.SYNC_COLLECTIONS", true);
		// The first sync carries the org.dmfs.SYNC_COLLECTIONS extra and the second carries none;
		// the checks that follow rely on both having run.
		SyncHost.sync(MasterSyncService.class, authority, account, collections);
		SyncHost.sync(MasterSyncService.class, authority, account, new Bundle());
		AccountManager accountManager = AccountManager.get(app);
		String bookType = app.getString(StringResourceIds.addressbook_account_type);
		assertEquals(2, accountManager.getAccountsByType(bookType).length);
		// An address-book account is named after its book, followed by the owning account's name
		// in parentheses.
		Account work = new Account("Work (alice)", bookType);

		// the photo sync the contacts sync started for Work finishes the photo row
		Intent started = shadowOf(app).getNextStartedService();
		// Other services may have been started before it, so started intents are taken in turn
		// until one targets PhotoSyncService.
		while (!new ComponentName(app, PhotoSyncService.class).equals(started.getComponent()))
		{
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(work, started.getParcelableExtra("account"));
		PhotoSyncService photoSync = Robolectric.buildService(PhotoSyncService.class, started).create().startCommand(0, 1).get();
		// Polls every 10 ms, idling the main looper each round so posted work runs, and gives up
		// after 3000 rounds, about 30 seconds.
		for (int i = 0; !shadowOf(photoSync).isStoppedBySelf(); ++i)
		{
			assertTrue("the photo sync did not end", i < 3000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long jane = rawContactId("Jane Doe");
		assertNotNull(column(Photo.PHOTO, Photo.CONTENT_ITEM_TYPE, jane));
		// After the photo sync, the photo row must hold "0" in SYNC3 and a non-empty SYNC1.
		assertEquals("0", column(Photo.SYNC3, Photo.CONTENT_ITEM_TYPE, jane));
		assertFalse(column(Photo.SYNC1, Photo.CONTENT_ITEM_TYPE, jane).isEmpty());

		// the address book authenticator hands out the token of the account, as the Account Manager asks it off the main thread
		FutureTask<String> token = new FutureTask<>(() -> accountManager.blockingGetAuthToken(work, "password:", false));
		new Thread(token).start();
		// The calling thread blocks while the shadow posts the authenticator binding to the main
		// looper, so this loop must keep idling that looper or the task never finishes.
		while (!token.isDone())
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The book account's token must be the one cached for the owning account.
		assertEquals(accountManager.peekAuthToken(account, "password:"), token.get());

		// removing the account takes its address books and their accounts
		accountManager.removeAccountExplicitly(account);
		// The accounts-changed broadcast is sent by hand, and the looper is idled so it is
		// delivered before the checks.
		app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, accountManager.getAccountsByType(bookType).length);
		Cursor books = app.getContentResolver().query(AddressbookUris.AddressbooksUri.getAddressbooksUri(authority), null, null, null, null);
		assertEquals(0, books.getCount());
		books.close();
	}


	/**
	 * Returns the display names of the raw contacts that are not deleted, sorted.
	 */
	private String names()
	{
		List<String> result = new ArrayList<>();
		// The subquery on raw_contacts keeps only names of raw contacts with deleted=0.
		Cursor cursor = app.getContentResolver().query(Data.CONTENT_URI, new String[] { StructuredName.DISPLAY_NAME }, Data.MIMETYPE + "=? AND "
			+ Data.RAW_CONTACT_ID + " IN (SELECT _id FROM raw_contacts WHERE deleted=0)", new String[] { StructuredName.CONTENT_ITEM_TYPE },
			StructuredName.DISPLAY_NAME);
		while (cursor.moveToNext())
		{
			result.add(cursor.getString(0));
		}
		cursor.close();
		// List.toString gives the bracketed, comma-separated form, such as [Jane Doe, John Smith],
		// that the tests compare against.
		return result.toString();
	}


	/**
	 * Matches the display name exactly and fails the test with that name as its message when no
	 * row matches; if several rows match, the first is taken.
	 */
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
		// The photo column gives "photo" or null instead of its bytes, other columns come back as
		// strings, and a missing row gives null.
		String result = cursor.moveToFirst() ? (column.equals(Photo.PHOTO) ? (cursor.isNull(0) ? null : "photo") : cursor.getString(0)) : null;
		cursor.close();
		return result;
	}


	/**
	 * Updates every phone row of the raw contact, so a contact with several numbers would get this
	 * number in all of them.
	 */
	private void setPhone(long rawContactId, String number)
	{
		ContentValues phone = new ContentValues();
		phone.put(Phone.NUMBER, number);
		app.getContentResolver().update(Data.CONTENT_URI, phone, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[] {
			Long.toString(rawContactId), Phone.CONTENT_ITEM_TYPE });
	}


	/**
	 * Base64 of a blank 8 by 8 RGB JPEG; the basic encoder adds no line breaks, so it fits on one
	 * PHOTO line.
	 */
	private static String jpeg() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}


	/**
	 * Each property must already end in CRLF; the card goes into the contacts collection under the
	 * given file name as text/vcard.
	 */
	private void put(String name, String properties) throws Exception
	{
		radicale.request("alice", "secret", "PUT", "alice/contacts/" + name, "BEGIN:VCARD\r\nVERSION:3.0\r\n" + properties + "END:VCARD\r\n",
			"text/vcard");
	}
}

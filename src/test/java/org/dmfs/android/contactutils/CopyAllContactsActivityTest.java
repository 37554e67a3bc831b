/*
 * Runs the import from the launcher entry down to the database. It registers ContactsProviderStub
 * as the contacts provider, adds an account of the app's type with an authenticator and a contacts
 * sync adapter, and adds two local contacts, only one of which has a photo. It then drives
 * CopyAllContactsActivity through the account list and the OK button. It unpacks the
 * CopyWorkerService intent from the started DisplayProgressActivity intent, binds the service and
 * waits until the service stops itself. Finally it checks the copied data rows and the destination
 * accounts recorded in CopiedContactStore.
 */
package org.dmfs.android.contactutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.android.providers.contacts.ContactsProviderStub;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.dmfs.android.contactutils.gui.CopyAllContactsActivity;
import org.dmfs.android.contactutils.gui.DisplayProgressActivity;
import org.dmfs.android.contactutils.service.CopyWorkerService;
import org.dmfs.carddav.lib.R;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.sync.model.CopiedContactStore;
import testsupport.Launcher;


/**
 * The launcher's import: the contacts on the phone are copied into the account the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyAllContactsActivityTest
{
	/**
	 * Photo bytes for the first contact; the copied photo row must carry exactly these bytes.
	 */
	private final static byte[] PHOTO = { 1, 2, 3, 4, 5 };


	@Test
	public void phoneContactsAreCopiedIntoThePickedAccount() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		// Registers ContactsProviderStub under the contacts authority, so the test's own inserts
		// and queries reach the same provider as the worker's copy.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		// Makes AsyncTasks run inline on the calling thread, so background work the activity
		// starts is done before the next step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the host knows the account and its contacts sync adapter
		Account account = new Account("alice", app.getString(StringResourceIds.account_type));
		shadowOf(AccountManager.get(app)).addAuthenticator(new AuthenticatorDescription(account.type, app.getPackageName(), R.string.app_name,
			R.drawable.ic_24_sync_white, R.drawable.ic_24_sync_white, 0));
		AccountManager.get(app).addAccountExplicitly(account, null, null);
		ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(ContactsContract.AUTHORITY, account.type, true, true) });
		// One contact has a photo row and the other only a name row, so the result must show two
		// names but only one photo.
		addPhoneContact(resolver, "Ann", PHOTO);
		addPhoneContact(resolver, "Ben", null);

		// the launcher's "Import contacts" entry, through the account list: choose the phone's contacts, then copy
		CopyAllContactsActivity activity = Robolectric.buildActivity(CopyAllContactsActivity.class,
			Launcher.pickAccount("account_import_contacts", account)).setup().get();
		// OK starts out disabled; the account click below is what enables it.
		assertFalse(activity.findViewById(ViewIds.button_ok).isEnabled());
		clickFirstAccount(activity);
		activity.findViewById(ViewIds.button_ok).performClick();

		// Clicking OK starts DisplayProgressActivity rather than the worker itself; the worker
		// intent is taken from its extra.
		Intent progress = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisplayProgressActivity.class.getName(), progress.getComponent().getClassName());
		// the progress screen binds the worker with the copy intent
		ServiceController<CopyWorkerService> service = Robolectric.buildService(CopyWorkerService.class,
			(Intent) progress.getParcelableExtra("extra_service_start_intent")).create();
		service.get().onBind(service.getIntent());
		// Polls up to 200 times at 50 ms intervals, about 10 seconds in all. Each round drains the
		// main looper so the worker's posted callbacks can run. It stops as soon as the service
		// has stopped itself, and the assertion after one last drain fails if that never happened.
		for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		Set<String> names = new HashSet<String>();
		int photos = 0;
		// Selects only rows of the destination account, so the local contacts' own rows, which
		// have a null account type, are left out.
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1, Photo.PHOTO }, "account_name=? AND account_type=?",
			new String[] { account.name, account.type }, null);
		while (cursor.moveToNext())
		{
			// Display names (DATA1) go into a set, so two copies of one name would count once.
			// Photo rows are compared byte for byte and counted.
			if (StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(0)))
			{
				names.add(cursor.getString(1));
			}
			else if (Photo.CONTENT_ITEM_TYPE.equals(cursor.getString(0)))
			{
				assertArrayEquals(PHOTO, cursor.getBlob(2));
				photos++;
			}
		}
		cursor.close();
		assertEquals(new HashSet<String>(Arrays.asList("Ann", "Ben")), names);
		// Only the first contact had a photo, so exactly one photo row is expected.
		assertEquals(1, photos);

		CopiedContactStore store = new CopiedContactStore(app);
		store.open();
		// After the copy, the store lists exactly the picked account when queried with false, and
		// the query with true yields null rather than an empty array.
		assertArrayEquals(new Account[] { account }, store.getDestAccounts(false));
		assertNull(store.getDestAccounts(true));
		store.close();
	}


	/**
	 * Drains the main looper so the account list is filled, clicks the first row and drains again
	 * so the click's effect, such as enabling OK, is applied.
	 */
	private static void clickFirstAccount(CopyAllContactsActivity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(ViewIds.account_selection_list);
		// getView builds a row view for position 0 only because performItemClick needs one to pass
		// to the list's click listener, together with the position and id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}


	/**
	 * Inserts a local contact: first a raw contact, then a name data row for it, and, only when
	 * photo is non-null, a photo row for the same raw contact.
	 */
	private static void addPhoneContact(ContentResolver resolver, String name, byte[] photo)
	{
		ContentValues values = new ContentValues();
		// A null account type makes this a local phone contact rather than one belonging to an
		// account.
		values.putNull(RawContacts.ACCOUNT_TYPE);
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		if (photo != null)
		{
			// Reuses the values: RAW_CONTACT_ID stays, the mimetype is switched and the display
			// name removed, so the second row carries only the photo blob.
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.remove(StructuredName.DISPLAY_NAME);
			values.put(Photo.PHOTO, photo);
			resolver.insert(Data.CONTENT_URI, values);
		}
	}
}

/*
 * Checks, against a stub contacts provider, that a raw contact removed after its source ids were
 * recorded returns as a deleted row. The source-storing procedure must run before the removal so
 * that it records all three ids. The contacts store procedure then compares the provider against
 * that record.
 */
package contacts.groups;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.ContactsProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/**
 * The Samsung workaround: the source ids of an address book are kept in the contacts sync state, and raw contacts that
 * disappeared come back as deleted ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSourceStoreProcedureTest
{
	private final static Account ACCOUNT = new Account("alice", "com.calralia.mobile.syncapp.enterprise.account");

	/**
	 * The caller-is-syncadapter flag and the account parameters tie the inserts to ACCOUNT. They
	 * also make the delete remove a row outright instead of only marking it.
	 */
	private final static Uri RAW_CONTACTS = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
		.appendQueryParameter(RawContacts.ACCOUNT_NAME, ACCOUNT.name).appendQueryParameter(RawContacts.ACCOUNT_TYPE, ACCOUNT.type).build();


	@Test
	public void lostSourcesComeBackAsDeletedContacts()
	{
		// Sets the static manufacturer field before the procedures run, so the code takes its
		// manufacturer-specific path.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver resolver = context.getContentResolver();
		for (String source : new String[] { "a.vcf", "b.vcf", "c.vcf" })
		{
			ContentValues values = new ContentValues();
			values.put(RawContacts.SOURCE_ID, source);
			resolver.insert(RAW_CONTACTS, values);
		}

		new ContactSourceStoreProcedure(ACCOUNT).process(context);
		// With the sync adapter flag this removes the b.vcf row entirely, so it can only reappear
		// through the restore.
		resolver.delete(RAW_CONTACTS, RawContacts.SOURCE_ID + "=?", new String[] { "b.vcf" });
		new ContactsStoreProcedure(ACCOUNT).process(context);

		// Sorting by source id fixes the order of the joined string.
		Cursor rows = resolver.query(RAW_CONTACTS, new String[] { RawContacts.SOURCE_ID, RawContacts.DELETED }, null, null, RawContacts.SOURCE_ID);
		StringBuilder sources = new StringBuilder();
		while (rows.moveToNext())
		{
			sources.append(rows.getString(0)).append(rows.getInt(1) == 1 ? " deleted, " : ", ");
		}
		rows.close();
		// Expected trace: a.vcf and c.vcf survive, and b.vcf comes back with DELETED = 1.
		assertEquals("a.vcf, b.vcf deleted, c.vcf, ", sources.toString());
	}
}

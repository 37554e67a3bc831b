package org.dmfs.android.provider.addressbooks;

import app.client.xml.AttributeName;
import app.client.xml.serializer.Serializer;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.provider.ContactsContract;

import java.util.Arrays;
import java.util.List;

/**
 * Links one address book to the account that holds its contacts. account is null until one is
 * needed, and it equals primaryAccount for the primary address book.
 */
final class AddressBookAccount
{

	/**
	 * Column with the address book id.
	 */
	final static AttributeName ID_COLUMN = AttributeName.of("id");
	/**
	 * Column with the account type.
	 */
	final static AttributeName ACCOUNT_TYPE_COLUMN = AttributeName.of("account_type");

	/**
	 * Column with the account name.
	 */
	final static AttributeName ACCOUNT_NAME_COLUMN = AttributeName.of("account_name");
	/**
	 * A value of 1 in the column {@code visible} or {@code synced} of {@link #values} means true.
	 */
	private final static Integer TRUE = 1;
	/**
	 * The account of this address book. It may be the same as {@link #primaryAccount} or {@code null} if there is no account yet.
	 */
	Account account;
	/**
	 * The primary account of this address book.
	 */
	public final Account primaryAccount;
	/**
	 * The address book id. This is stored in the column "_id".
	 */
	public final int addressbookId;
	/**
	 * Address book columns. This class reads "name", "synced", "visible", "is_primary" and
	 * "__private_addressbook_account_type" from it, where a flag counts as set only when it equals
	 * 1.
	 */
	final ContentValues values;

	final static Serializer<AddressBookAccount> TYPE = new AddressbookElementType();


	AddressBookAccount(final Account account, final Account primaryAccount, int addressbookId,
		final ContentValues values)
	{
		this.account = account;
		this.primaryAccount = primaryAccount;
		this.addressbookId = addressbookId;
		this.values = values;
	}


	/**
	 * Returns the existing account, or registers a new one whose name is unused among accounts of
	 * the address book account type. For example, name "Work" and primary account "me" give "Work
	 * (me)", then "Work-2 (me)", "Work-3 (me)" while taken.
	 */
	private Account createAccount(AccountManager accountManager)
	{
		if (account != null)
		{
			return account;
		}

		String addressbookAccountType = values.getAsString("__private_addressbook_account_type");
		List<Account> allAccounts = Arrays.asList(accountManager.getAccountsByType(addressbookAccountType));
		int counter = 0;
		final StringBuilder accountNameBuilder = new StringBuilder(values.getAsString("name"));
		int baseLength = accountNameBuilder.length();
		do
		{
			// Cut back to the bare name each round so suffixes do not pile up.
			accountNameBuilder.setLength(baseLength);
			counter++;
			if (counter > 1)
			{
				accountNameBuilder.append("-").append(counter);
			}
			accountNameBuilder.append(" (").append(primaryAccount.name).append(")");
			account = new Account(accountNameBuilder.toString(), addressbookAccountType);
		}
		while (allAccounts.contains(account));

		// The new account is made syncable for contacts and syncs automatically only when "synced"
		// is 1.
		accountManager.addAccountExplicitly(account, "", null);

		ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
		ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, TRUE
			.equals(values.getAsInteger("synced")));
		return account;
	}


	@Deprecated
	public static AddressBookAccount fromLegacyValues(Account account, ContentValues values)
	{
		final Account primaryAccount = new Account(values.getAsString("account_name"),
			values.getAsString("account_type"));

		// Legacy values store "_id" as a string; a missing or non-numeric id throws
		// NumberFormatException.
		int addressbookId = Integer.parseInt(values.getAsString("_id"));
		// This writes into the caller's values, which the new object then keeps as its own.
		values.put("__private_addressbook_account_type", account.type);

		return new AddressBookAccount(account, primaryAccount, addressbookId, values);
	}


	/**
	 * Stores the primary account and id into data and keeps data itself as values. The primary
	 * address book reuses primaryAccount; any other starts without an account until "synced" is 1.
	 */
	public static AddressBookAccount create(Context context, Account primaryAccount, String addressbookAccountType, int addressbookId,
		ContentValues data)
	{
		data.put("account_name", primaryAccount.name);
		data.put("account_type", primaryAccount.type);
		data.put("_id", addressbookId);
		data.put("__private_addressbook_account_type", addressbookAccountType);

		AddressBookAccount accountObj;

		if (TRUE.equals(data.getAsInteger("is_primary")))
		{
			// We use the primary account for this one
			accountObj = new AddressBookAccount(primaryAccount, primaryAccount, addressbookId, data);
			ContentResolver.setIsSyncable(accountObj.account, ContactsContract.AUTHORITY, 1);
			ContentResolver.setSyncAutomatically(accountObj.account, ContactsContract.AUTHORITY, TRUE
				.equals(data.getAsInteger("synced")));
		}
		else
		{
			// there is no external account for this address book yet. But we need the internal account for a proper naming of the external on.
			accountObj = new AddressBookAccount(null, primaryAccount, addressbookId, data);
		}
		// With null data, update only acts on the current values: it may create the account and
		// push visibility.
		accountObj.update(context, null);

		return accountObj;
	}


	@Deprecated
	public static AddressBookAccount createFrom(Context context, final Account account, String addressbookAccountType, int id,
		ContentValuesFactory factory)
	{
		ContentValues data = factory.buildValues(context, account);

		if (data == null)
		{
			data = new ContentValues(6);
		}

		// Stored as a string, the form fromLegacyValues parses back.
		data.put("_id", Integer.toString(id));
		data.put("account_name", account.name);
		data.put("account_type", account.type);
		data.put("name", account.name);

		// these are private attributes used internally
		data.remove("_account_name");
		data.remove("_account_type");
		data.remove("is_primary");

		// sync the address book authority automatically if the contacts authority is synced automatically
		ContentResolver.setIsSyncable(account, addressbookAccountType, 1);
		ContentResolver.setSyncAutomatically(account, addressbookAccountType,
			ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));

		return new AddressBookAccount(account, account, id, data);
	}


	/**
	 * Writes visibility both for ungrouped contacts (Settings) and for every group of the given
	 * account.
	 */
	private void updateVisibility(ContentResolver resolver, Account externalAccount, boolean visible)
	{

		/* make the ungrouped contacts of the external account visible */
		ContentValues settings = new ContentValues(4);
		settings.put(ContactsContract.Settings.ACCOUNT_NAME, externalAccount.name);
		settings.put(ContactsContract.Settings.ACCOUNT_TYPE, externalAccount.type);
		settings.put(ContactsContract.Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);
		resolver.insert(ContactsContract.Settings.CONTENT_URI, settings);

		/* make the groups visible */
		ContentValues groupSettings = new ContentValues(1);
		groupSettings.put(ContactsContract.Groups.GROUP_VISIBLE, visible ? 1 : 0);
		resolver
			.update(ContactsContract.Groups.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(ContactsContract.Groups.ACCOUNT_NAME, externalAccount.name)
				.appendQueryParameter(ContactsContract.Groups.ACCOUNT_TYPE, externalAccount.type).build(), groupSettings,
				ContactsContract.Groups.ACCOUNT_NAME + "=? and " + ContactsContract.Groups.ACCOUNT_TYPE + "=?",
				new String[] { externalAccount.name, externalAccount.type });

	}

	/**
	 * Tells if the address book is syncable.
	 * 
	 * @param accountManager
	 *            A {@link AccountManager} instance.
	 * @param account
	 *            The account to check.
	 * 
	 * @return <code>true</code> if the address book is syncable, otherwise <code>false</code>.
	 */
	public static boolean isSyncable(AccountManager accountManager, Account account)
	{
		return ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) > 0;
	}


	/**
	 * Removes the account of this address book from the system. The primary account is only made unsyncable.
	 * 
	 * @param context
	 */
	public void remove(Context context)
	{
		if (isPrimary())
		{
			// it's the primary account and we can't remove it
			ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
		}
		else
		{
			// it's an external account, just remove it.
			if (account != null)
			{
				AccountManager.get(context).removeAccount(account, null, null);
				account = null;
			}
		}
	}


	/**
	 * Update this address book.
	 * 
	 * @param context
	 * @param data
	 */
	public void update(Context context, ContentValues data)
	{
		// Read before merging so a change of visibility can be detected. With null data the
		// current value counts as a first value.
		Integer oldVisible = data == null ? null : values.getAsInteger("visible");

		if (data != null)
		{
			// Id and primary account cannot change through update. The keys are removed from the
			// caller's map too.
			data.remove("_id");
			data.remove("account_name");
			data.remove("account_type");

			values.putAll(data);
		}

		Integer synced = values.getAsInteger("synced");
		Integer visible = values.getAsInteger("visible");

		// Setting "synced" to 1 without an account creates one, which also sets its automatic
		// sync. With an account, sync is changed only if this call supplied "synced".
		if (account == null && TRUE.equals(synced))
		{
			// we need to create an external account if synced is true
			createAccount(AccountManager.get(context));
		}
		else if (account != null && data != null && data.containsKey("synced"))
		{
			// update the sync state of the external account
			ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, TRUE.equals(synced));
		}

		// Pushes visibility only when there is an account and the value changed. A first value
		// counts only if it is 1: null to 1 triggers, null to 0 does not, and 1 to null hides.
		if (!hasNoAccount() && ((oldVisible == null && TRUE.equals(visible)) || (oldVisible != null && !oldVisible.equals(visible))))
		{
			// update the visibility of the account's contacts
			updateVisibility(context.getContentResolver(), account, TRUE.equals(visible));
		}
	}


	/**
	 * Fill a {@link MatrixCursor.RowBuilder} with the values of the given columns of this {@link AddressBookAccount}.
	 * 
	 * @param projection
	 * @param rowBuilder
	 */
	public void fillRow(String[] projection, MatrixCursor.RowBuilder rowBuilder)
	{

		// Values are added in projection order. Columns not listed here come from values, null if
		// absent.
		for (String column : projection)
		{
			if ("_account_name".equals(column))
			{
				rowBuilder.add(account != null ? account.name : null);
			}
			else if ("_account_type".equals(column))
			{
				rowBuilder.add(account != null ? account.type : null);
			}
			else if ("synced".equals(column))
			{
				// Reported from the system's automatic sync setting, not from the stored "synced"
				// value.
				rowBuilder.add(account != null && ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY) ? 1 : 0);
			}
			else if ("is_primary".equals(column))
			{
				rowBuilder.add(isPrimary() ? 1 : 0);
			}
			else
			{
				rowBuilder.add(values.get(column));
			}
		}
	}


	/**
	 * False while there is no account, because an account never equals null.
	 */
	public boolean isPrimary()
	{
		return primaryAccount.equals(account);
	}


	public boolean hasNoAccount()
	{
		return account == null;
	}

}

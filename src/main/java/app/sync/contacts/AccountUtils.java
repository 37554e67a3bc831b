package app.sync.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dmfs.carddav.lib.StringResourceIds;

public class AccountUtils {
	/**
	 * Stands for raw contacts whose account type is null or empty; buildRawContactInsert compares
	 * against it to decide whether account columns are written.
	 */
	public static final Account LOCAL_ACCOUNT = new Account("local", "org.dmfs.DUMMY");
	private static final Map<String, Integer> ACCOUNT_NAME_RES_IDS;

	static {
		// Maps an account type to a string resource that replaces the account name as the display
		// label.
		Map<String, Integer> ids = new HashMap<String, Integer>();
		ids.put("com.htc.android.pcsc", StringResourceIds.account_name_local);
		ids.put("vnd.sec.contact.phone", StringResourceIds.account_name_local);
		ACCOUNT_NAME_RES_IDS = Collections.unmodifiableMap(ids);
	}

	/**
	 * Account types that are dropped from every list offered to the user.
	 */
	private static final List<String> EXCLUDED_ACCOUNT_TYPES = Collections.unmodifiableList(Arrays.asList(
		"com.whatsapp",
		"com.facebook.auth.login"));

	/**
	 * Finds an authenticator description by it's account type (if specified).
	 *
	 * @param authenticatorDescriptions
	 *    The {@link AuthenticatorDescription} array to search in.
	 *
	 * @param accountType
	 *    The account type to search for.
	 *
	 * @return The {@link AuthenticatorDescription} or <code>null</code> if no description matching <code>accountType</code> was
	 *       found in <code>authenticatorDescriptions</code>.
	 */
	private static AuthenticatorDescription findAuthenticator(AuthenticatorDescription[] authenticatorDescriptions,
		String accountType) {
		// The first matching description wins; TextUtils.equals also lets a null accountType match
		// a description with a null type.
		for (AuthenticatorDescription description : authenticatorDescriptions) {
			if (TextUtils.equals(accountType, description.type)) {
				return description;
			}
		}
		return null;
	}

	/**
	 * Returns the mapped resource string for known types, otherwise defaultLabel unchanged, which
	 * may be null.
	 */
	public static String resolveAccountLabel(Context context, String defaultLabel, String accountType) {
		if (ACCOUNT_NAME_RES_IDS.containsKey(accountType)) {
			return context.getString(ACCOUNT_NAME_RES_IDS.get(accountType));
		}
		return defaultLabel;
	}

	/**
	 * Builds one entry per distinct account among all raw contacts, with rawContactCount holding
	 * how many raw contacts belong to it. Example: three rows of account A and one of account B
	 * give two entries with counts 3 and 1.
	 */
	private static ArrayList<AccountEntry> loadRawContactAccounts(Context context) {
		ArrayList<AccountEntry> rawContactAccounts = new ArrayList<AccountEntry>(20);

		ContentResolver resolver = context.getContentResolver();
		Cursor rawContactsCursor = resolver.query(
			RawContacts.CONTENT_URI, new String[] { RawContacts.ACCOUNT_TYPE,
				RawContacts.ACCOUNT_NAME }, null, null, RawContacts.ACCOUNT_TYPE);
		while (rawContactsCursor.moveToNext()) {
			String accountType = rawContactsCursor.getString(0);
			String accountName = rawContactsCursor.getString(1);
			// All rows without an account type collapse onto LOCAL_ACCOUNT and are counted as a
			// single entry.
			Account account = accountType == null || accountType.equals("") ? LOCAL_ACCOUNT : new Account(accountName, accountType);

			AccountEntry rawContactAccount = new AccountEntry(account, null, accountType);
			rawContactAccount.label = resolveAccountLabel(context, accountName, accountType);
			// contains() and indexOf() go through AccountEntry.equals, which compares the Account,
			// so an account's rows are counted together.
			if (!rawContactAccounts.contains(rawContactAccount)) {
				rawContactAccount.rawContactCount = 1;
				rawContactAccounts.add(rawContactAccount);
			} else {
				rawContactAccounts.get(rawContactAccounts.indexOf(rawContactAccount)).rawContactCount += 1;
			}
		}
		rawContactsCursor.close();

		return rawContactAccounts;
	}

	/**
	 * Builds a new Entry list from all syncable accounts and all accounts the owns contacts in one local {@link List}.
	 *
	 * @param context
	 *    The {@link Context} to use.
	 *
	 * @param localAccount
	 *    The account to leave out of the result.
	 *
	 * @param supportedTypes
	 *    The account types of the syncable accounts to consider, or <code>null</code> for all types.
	 *
	 * @return A new {@link ArrayList}.
	 */
	public static ArrayList<AccountEntry> mergeAccountEntries(Context context, Account localAccount, String... supportedTypes) {
		// localAccount must not be null; it is dereferenced for every entry. Syncable accounts
		// take icon and authenticator from the syncable entry, the others keep both null; excluded
		// types and localAccount are left out in both cases.
		ArrayList<AccountEntry> rawContactAccounts = loadRawContactAccounts(context);
		// Upload support is not required here, unlike in getContactAccounts.
		ArrayList<AccountEntry> syncableAccounts = loadSyncableAccounts(context, false, supportedTypes);
		ArrayList<AccountEntry> accounts = new ArrayList<AccountEntry>(20);

		for (AccountEntry rawContactAccount : rawContactAccounts) {
			boolean found = false;
			for (AccountEntry syncableAccount : syncableAccounts) {
				if (syncableAccount.account.equals(rawContactAccount.account) && !AccountUtils.isExcludedAccount(rawContactAccount)) {
					found = true;
					if (!localAccount.equals(syncableAccount.account)) {
						rawContactAccount.icon = syncableAccount.icon;
						rawContactAccount.authenticator = syncableAccount.authenticator;
						accounts.add(rawContactAccount);
					}
					// The search ends at the first syncable match even when it equals
					// localAccount, so that entry stays out of the result.
					break;
				}
			}
			if (!found && !AccountUtils.isExcludedAccount(rawContactAccount) && !localAccount.equals(rawContactAccount.account)) {
				rawContactAccount.icon = null;
				rawContactAccount.authenticator = null;
				accounts.add(rawContactAccount);
			}
		}
		// sort the list by user visible usernames
		Collections.sort(accounts, AccountEntry.BY_LABEL);
		return accounts;
	}

	/**
	 * Loads all accounts that support contacts and syncing.
	 *
	 * @param context
	 *    The {@link Context} to use.
	 *
	 * @param requireUploadSupport
	 *    The Upload Support to check for.
	 *
	 * @return An {@link ArrayList} of accounts that meet the requirements.
	 */
	private static ArrayList<AccountEntry> loadSyncableAccounts(Context context, boolean requireUploadSupport, String... supportedTypes) {
		ArrayList<AccountEntry> rawContactAccounts = new ArrayList<AccountEntry>(20);

		// Only adapters for the contacts authority count, and an account is added only when its
		// authenticator is known and getIsSyncable returns at least 1, since 0 means not syncable
		// and a negative value means unknown.
		SyncAdapterType[] syncAdapters = ContentResolver.getSyncAdapterTypes();
		AccountManager accountManager = AccountManager.get(context);
		PackageManager packageManager = context.getPackageManager();
		AuthenticatorDescription[] authenticatorDescriptions = accountManager.getAuthenticatorTypes();
		// Only an explicit null means all types; calling without any types passes an empty array,
		// which matches no adapter.
		List<String> supportedAccountTypes = supportedTypes == null ? Collections.<String> emptyList() : Arrays.asList(supportedTypes);

		for (SyncAdapterType syncAdapter : syncAdapters) {
			if (syncAdapter.authority.equals(ContactsContract.AUTHORITY) && (!requireUploadSupport || syncAdapter.supportsUploading())) {
				if (supportedTypes == null || supportedAccountTypes.contains(syncAdapter.accountType)) {
					AuthenticatorDescription authenticator = findAuthenticator(authenticatorDescriptions, syncAdapter.accountType);

					if (authenticator != null) {
						for (Account account : accountManager.getAccountsByType(authenticator.type)) {
							if (ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) >= 1) {
								AccountEntry accountEntry = new AccountEntry(account, packageManager.getDrawable(authenticator.packageName,
									authenticator.iconId, null), syncAdapter.accountType, authenticator);
								accountEntry.label = resolveAccountLabel(context, account.name, account.type);
								rawContactAccounts.add(accountEntry);
							}
						}
					}
				}
			}
		}

		return rawContactAccounts;
	}

	/**
	 * Returns a {@link List} of contact accounts.
	 *
	 * @param context
	 *    The {@link android.content.Context} to use.
	 *
	 * @return The {@link List} of SYNC accounts.
	 */
	public static ArrayList<AccountEntry> getContactAccounts(Context context, String... supportedTypes) {
		ArrayList<AccountEntry> accountList = loadSyncableAccounts(context, true, supportedTypes);

		// Excluded types are removed before sorting, so they never reach the caller.
		for (Iterator<AccountEntry> iterator = accountList.iterator(); iterator.hasNext();) {
			if (isExcludedAccount(iterator.next())) {
				iterator.remove();
			}
		}

		Collections.sort(accountList, AccountEntry.BY_LABEL);

		return accountList;
	}

	/**
	 * Checks if the account is an <em>excluded</em> account. Excluded accounts can't be selected by the user.
	 *
	 * @param accountEntry
	 *    The {@link AccountEntry} object to check.
	 *
	 * @return <code>true</code> if this account is excluded, <code>false</code> otherwise.
	 */
	public static boolean isExcludedAccount(AccountEntry accountEntry) {
		// An entry without an account is never treated as excluded.
		if (accountEntry == null || accountEntry.account == null) {
			return false;
		}

		return EXCLUDED_ACCOUNT_TYPES.contains(accountEntry.account.type);
	}
}

package org.dmfs.caldav.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Binder;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import shared.tasks.contract.TaskContract;
import org.dmfs.android.authorityservices.AccountSyncBinder;
import org.dmfs.android.authorityservices.GrantPermissionAdapter;
import org.dmfs.android.authorityservices.utils.AuthorityPermissions;
import org.dmfs.android.authorityservices.utils.DeniedPermissions;

/**
 * An instance supports {@link AccountSyncBinder} for a particular authority.
 */
@TargetApi(14)
public final class AuthorityAccountBinder extends Binder implements AccountSyncBinder, Loader.OnLoadCompleteListener<Cursor>
{
	/**
	 * The authority to deal with
	 */
	private final String authority;
	/**
	 * A weak reference to the callback.
	 */
	private WeakReference<ResultCallback> callbackRef;

	/**
	 * The account for which the callback was called.
	 */
	private Account account;

	/**
	 * The adapter, reused with every new cursor.
	 */
	private CalendarListCursorAdapter cursorAdapter;

	/**
	 * The loader started by the latest call of {@link #showAccountSettings(Activity, Account, ResultCallback)}.
	 */
	private Loader<Cursor> loader;

	/**
	 * The context used by {@link #showAccountSettings(Activity, Account, ResultCallback)}.
	 */
	private Context context;


	public AuthorityAccountBinder(String authority)
	{
		this.authority = authority;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.dmfs.android.authorityservices.AccountSyncBinder#getLastSync(android.accounts.Account)
	 */
	@Override
	public long getLastSync(Account account)
	{
		// The context field is assigned only in showAccountSettings, so this method relies on that
		// having been called first.
		AccountManager accountManager = AccountManager.get(context);
		try
		{
			// Missing user data comes back as null, which Long.parseLong rejects with
			// NumberFormatException. An account without this entry therefore reports 0.
			return Long.parseLong(accountManager.getUserData(account, "last_successfull_sync"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.dmfs.android.authorityservices.AccountSyncBinder#showAccountSettings(android.app.Activity, android.accounts.Account,
	 * org.dmfs.android.authorityservices.AccountSyncBinder.ResultCallback)
	 */
	@Override
	public void showAccountSettings(final Activity context, Account account, final ResultCallback callback)
	{

		this.context = context;
		if (this.account != null && !this.account.equals(account))
		{
			cursorAdapter = null;
		}
		this.account = account;

		// A weak reference keeps the loader from holding the callback alive; onLoadComplete drops
		// the result once the callback has been collected.
		this.callbackRef = new WeakReference<ResultCallback>(callback);

		Iterator<String> existingAccounts = new DeniedPermissions(context, new AuthorityPermissions(context, authority)).iterator();

		// If the authority has any denied permission, the permission adapter is delivered at once
		// and no loader starts. Only otherwise are this account's entities loaded.
		if (existingAccounts.hasNext())
		{
			if (callback != null)
			{
				callback.onResult(authority, new GrantPermissionAdapter(context, authority,
					context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA), new DeniedPermissions(
						context, new AuthorityPermissions(context, authority))));
			}
		}
		else
		{
			if (loader != null)
			{
				loader.unregisterListener(this);
				loader.stopLoading();
			}
			// load the entities of the account, the result is delivered to onLoadComplete
			CursorLoader sqlLoader = new CursorLoader(context, TaskContract.TaskLists.getContentUri(authority), null, "account_name = ? and account_type = ?",
				new String[] { account.name, account.type }, null);
			// Registering this binder as the listener makes the query result arrive in
			// onLoadComplete.
			sqlLoader.registerListener(1, this);
			sqlLoader.startLoading();
			loader = sqlLoader;
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.loader.content.Loader.OnLoadCompleteListener#onLoadComplete(androidx.loader.content.Loader, java.lang.Object)
	 */
	@Override
	public synchronized void onLoadComplete(Loader<Cursor> loader, Cursor cursor)
	{
		ResultCallback callback = callbackRef.get();
		if (callback == null)
		{
			// callback is already gone, nothing to do.
			return;
		}
		// The adapter is created on the first load only; later loads swap in the new cursor, so
		// callers keep getting the same adapter instance.
		if (cursorAdapter == null)
		{
			cursorAdapter = new CalendarListCursorAdapter(context, authority, cursor, account);
		}
		else
		{
			cursorAdapter.swapCursor(cursor);
		}
		callback.onResult(authority, cursorAdapter);
	}

}

/*
 * Supplies an account's settings screen with that account's calendar list. showAccountSettings
 * first checks the calendar authority's permissions. If any are denied, the callback receives a
 * permission-grant adapter and nothing is loaded. Otherwise any earlier loader is discarded and a
 * new cursor load of the account's calendars is started. On completion the cursor is wrapped in a
 * CalendarSelectionAdapter, or swapped into the existing one, and handed to the weakly held
 * callback.
 */
package org.dmfs.caldav.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import java.lang.ref.WeakReference;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.dmfs.android.authorityservices.AccountSyncBinder;
import org.dmfs.android.authorityservices.GrantPermissionAdapter;
import org.dmfs.android.authorityservices.utils.AuthorityPermissions;
import org.dmfs.android.authorityservices.utils.DeniedPermissions;

/**
 * A binder for the standard Android calendar authority. The calendar list is shown by the {@link CalendarSelectionAdapter}. This class just initiates the
 * cursor load.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class CalendarSyncBinder extends Binder implements AccountSyncBinder, Loader.OnLoadCompleteListener<Cursor>
{

	/**
	 * The placeholders take the account name first and the type second, matching the argument
	 * order at the loader's creation.
	 */
	private final static String selection = CalendarContract.Calendars.ACCOUNT_NAME + " = ? and " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?";
	/**
	 * CalendarSelectionAdapter looks these columns up by name, so their order here is free, but
	 * every one of them must be present.
	 */
	private final static String[] projection = new String[] { BaseColumns._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.VISIBLE, "sync_events",
		CalendarContract.Calendars.CALENDAR_COLOR };
	/**
	 * The callback is held only weakly. If it has been collected, onLoadComplete delivers nothing.
	 */
	private WeakReference<AccountSyncBinder.ResultCallback> callbackRef;
	private Context context;
	private CalendarSelectionAdapter adapter;
	private Account account;
	private Loader<Cursor> calLoader;


	@Override
	public long getLastSync(Account account)
	{
		AccountManager am = AccountManager.get(context);
		try
		{
			// Missing user data passes null to parseLong, which throws NumberFormatException, so
			// both a missing and a non-numeric value yield 0. This uses the context stored by the
			// last showAccountSettings call.
			return Long.parseLong(am.getUserData(account, "last_successfull_sync"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}


	@Override
	public void showAccountSettings(Activity activity, Account account, AccountSyncBinder.ResultCallback callback)
	{
		context = activity;
		// A different account discards the adapter, so toggles and column indexes from one account
		// never carry over to another.
		if (this.account != null && !this.account.equals(account))
		{
			adapter = null;
		}
		this.account = account;
		callbackRef = new WeakReference<AccountSyncBinder.ResultCallback>(callback);

		// When this iterator yields any entry, the callback gets a GrantPermissionAdapter for the calendar authority
		// and no cursor is loaded. A null callback gets nothing.
		if (new DeniedPermissions(activity, new AuthorityPermissions(activity, CalendarContract.AUTHORITY))
			.iterator().hasNext())
		{
			if (callback != null)
			{
				callback.onResult(CalendarContract.AUTHORITY,
					new GrantPermissionAdapter(activity, CalendarContract.AUTHORITY, activity.getPackageManager().resolveContentProvider(
						CalendarContract.AUTHORITY, PackageManager.GET_META_DATA),
						new DeniedPermissions(activity, new AuthorityPermissions(activity,
							CalendarContract.AUTHORITY))));
			}
			return;
		}

		// The previous loader is detached and reset so an older load can no longer reach
		// onLoadComplete.
		if (calLoader != null)
		{
			calLoader.unregisterListener(this);
			calLoader.reset();
		}
		calLoader = new CursorLoader(context, CalendarContract.Calendars.CONTENT_URI, projection, selection, new String[] { account.name, account.type }, null);
		calLoader.registerListener(1, this);
		calLoader.startLoading();

	}


	@Override
	public synchronized void onLoadComplete(Loader<Cursor> loader, Cursor data)
	{
		AccountSyncBinder.ResultCallback callback = callbackRef.get();
		// Nothing is delivered when the loader is abandoned, the callback is gone or the cursor is
		// null.
		if (loader.isAbandoned() || callback == null || data == null)
		{
			// nothing to deliver
			return;
		}

		// Reusing the adapter for the same account keeps its uncommitted toggles across reloads.
		if (adapter == null)
		{
			adapter = new CalendarSelectionAdapter(context, data, account);
		}
		else
		{
			adapter.swapCursor(data);
		}
		callback.onResult(CalendarContract.AUTHORITY, adapter);
	}

}

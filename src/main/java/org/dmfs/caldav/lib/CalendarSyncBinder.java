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

import org.dmfs.android.authorityservices.A;

/**
 * A binder for the standard Android calendar authority. The calendar list is shown by the {@link CalendarSelectionAdapter}. This class just initiates the
 * cursor load.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class CalendarSyncBinder extends Binder implements org.dmfs.android.authorityservices.j, b.j.b.c_2.c_3<Cursor>
{

	private final static String selection = e.a.a.a_2.d_2.d + " = ? and " + e.a.a.a_2.d_2.e_4 + " = ?";
	/**
	 * CalendarSelectionAdapter looks these columns up by name, so their order is free.
	 */
	private final static String[] projection = new String[] { BaseColumns._ID, e.a.a.a_2.c_2.c, e.a.a.a_2.d_2.c, "sync_events",
		e.a.a.a_2.d_2.a };
	private WeakReference<org.dmfs.android.authorityservices.j.a_2> callbackRef;
	private Context context;
	private CalendarSelectionAdapter adapter;
	private Account account;


	@Override
	public long a(Account account)
	{
		AccountManager am = AccountManager.get(context);
		try
		{
			// Missing user data makes parseLong(null) throw NumberFormatException, which yields 0.
			return Long.parseLong(am.getUserData(account, "last_successfull_sync"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}


	@Override
	public void a(Activity activity, Account account, org.dmfs.android.authorityservices.j.a_2 callback)
	{
		context = activity;
		this.account = account;
		// Held weakly, so the binder does not keep the callback alive. Once it is collected, load
		// results are dropped.
		callbackRef = new WeakReference<org.dmfs.android.authorityservices.j.a_2>(callback);

		// When this iterator yields any entry, the callback gets an A for the calendar authority
		// and no cursor is loaded. A null callback gets nothing.
		if (new org.dmfs.android.authorityservices.utils.d_2(activity, new org.dmfs.android.authorityservices.utils.e_2(activity, CalendarContract.AUTHORITY))
			.iterator().hasNext())
		{
			if (callback != null)
			{
				callback.a(CalendarContract.AUTHORITY,
					new A(activity, CalendarContract.AUTHORITY, activity.getPackageManager().resolveContentProvider(
						CalendarContract.AUTHORITY, PackageManager.GET_META_DATA),
						new org.dmfs.android.authorityservices.utils.d_2(activity, new org.dmfs.android.authorityservices.utils.e_2(activity,
							CalendarContract.AUTHORITY))));
			}
			return;
		}

		b.j.b.c_2<Cursor> calLoader = new b.j.b.b_2(context, e.a.a.a_2.c_2.b, projection, selection, new String[] { account.name, account.type }, null);
		// The listener is registered under id 1 before the load starts.
		calLoader.a(1, this);
		calLoader.t();

	}


	@Override
	public synchronized void a(b.j.b.c_2<Cursor> loader, Cursor data)
	{
		org.dmfs.android.authorityservices.j.a_2 callback = callbackRef.get();
		// Nothing is delivered when loader.h() is true, the callback is gone or the cursor is
		// null.
		if (loader.h() || callback == null || data == null)
		{
			// nothing to deliver
			return;
		}

		// Created once. Later loads only swap the cursor, which keeps pending toggles, and the
		// column indices from the first cursor stay valid because the projection is fixed.
		if (adapter == null)
		{
			adapter = new CalendarSelectionAdapter(context, data, account);
		}
		else
		{
			adapter.swapCursor(data);
		}
		callback.a(CalendarContract.AUTHORITY, adapter);
	}

}

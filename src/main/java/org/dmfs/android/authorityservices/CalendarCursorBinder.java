/*
 * Loads the Calendars rows of one account through a CursorLoader. It hands the result to a
 * caller's callback as a CalendarListAdapter keyed with "com.android.calendar".
 * showAccountSettings must run before any load completes, because onLoadComplete reads the
 * callback reference that it sets.
 */
package org.dmfs.android.authorityservices;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.provider.CalendarContract;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

@TargetApi(14)
public final class CalendarCursorBinder extends Binder implements AccountSyncBinder, Loader.OnLoadCompleteListener<Cursor>
{
    private Context context;
    /**
     * Weak reference, so this binder does not keep the caller's callback alive. If it is
     * collected, load results are dropped.
     */
    private WeakReference<ResultCallback> callbackRef;
    private CursorLoader loader;


    public CalendarCursorBinder(Context context)
    {
        this.context = context;
    }

    @Override
    public long getLastSync(Account account)
    {
        // Always reports 0, whatever the account.
        return 0;
    }

    @Override
    public void showAccountSettings(Activity activity, Account account, ResultCallback callback)
    {
        // The activity replaces the constructor context, and the loader and adapter are built from
        // it.
        this.context = activity;
        this.callbackRef = new WeakReference<ResultCallback>(callback);
        // A previous loader is detached and reset before a new one is made, so an earlier query
        // cannot deliver its cursor to this listener after the account changes.
        if (this.loader != null)
        {
            this.loader.unregisterListener(this);
            this.loader.reset();
        }
        this.loader = new CursorLoader(context, CalendarContract.Calendars.CONTENT_URI, null, "account_name = ? and account_type = ?",
                new String[] { account.name, account.type }, null);
        // Registers this object under loader id 1 before starting, so the first result is not
        // missed.
        loader.registerListener(1, this);
        loader.startLoading();
    }


    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data)
    {
        ResultCallback callback = callbackRef.get();
        if (callback != null)
        {
            // Each completed load builds a new adapter around the delivered cursor, tagged with
            // the fixed calendar authority string.
            callback.onResult("com.android.calendar", new CalendarListAdapter(context, data));
        }
    }

}

package org.dmfs.android.authorityservices;

import android.accounts.Account;
import android.app.Activity;
import android.os.IBinder;

/**
 * A {@link IBinder} to talk with an entity that handle a specified {@link Account}.
 * 
 */
public interface AccountSyncBinder extends IBinder
{
    /**
     * Receives a section for the account settings screen: a title and a committable adapter
     * holding its rows.
     */
    public interface ResultCallback
    {

        /**
         * Report results
         * 
         * @param title
         *            A title for this section.
         * @param contentData
         *            the generated rows.
         */
        void onResult(String title, CommittableListAdapter contentData);

    }


    /**
     * Show UI to set up this account.
     * 
     * @param activity
     *            the parent {@link Activity}.
     * @param account
     *            the {@link Account}.
     */
    public void showAccountSettings(Activity activity, Account account, ResultCallback rasponseCb);


    /**
     * Returns the last sync time.
     * 
     * @return The time.
     */
    public long getLastSync(Account account);

}

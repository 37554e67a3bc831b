/*
 * Background task that SetupActivity.startDiscovery runs on the thread pool. It blocks until the
 * credentials future completes, stores the result on the activity, then calls resolveAccount with
 * the activity as result listener.
 */
package org.dmfs.android.autodiscovery;

import android.os.AsyncTask;

import java.util.concurrent.TimeoutException;

class DiscoveryTask extends AsyncTask<Void, Void, Void>
{
    final SetupActivity activity;
    final AuthFuture future;

    DiscoveryTask(SetupActivity discoveryActivity, AuthFuture future)
    {
        activity = discoveryActivity;
        this.future = future;
    }

    @Override
    protected Void doInBackground(Void... params)
    {

        try
        {
            // get() waits with no time limit until setCredentials has run.
            activity.credentials = future.get();
            activity.discoveryService.resolveAccount(future, activity);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (TimeoutException e)
        {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result)
    {
    }
}

/*
 * Hosts the setup flow. The email screen (AccountSetupFragment) comes first, then the password
 * screen (PasswordAuthFragment), while DiscoveryService stays bound from onCreate to onDestroy.
 * startDiscovery shows progress dialog 1 and runs DiscoveryTask. onDiscoveryFinished closes the
 * dialog and launches account setup with a "caldavs" URI built from the account's domain. Manual
 * setup calls startAccountSetup directly. The activity finishes when the launched setup returns
 * RESULT_OK.
 */
package org.dmfs.android.autodiscovery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import org.dmfs.android.asd.handler.DiscoveryHandler;
import org.dmfs.carddav.lib.AnimRes;
import org.dmfs.carddav.lib.LayoutRes;
import org.dmfs.carddav.lib.ViewIds;

public class SetupActivity extends AppCompatActivity implements DiscoveryListener, SetupHost, DiscoveryHandler.ResultListener
{

    /**
     * Package-private so SetupServiceConnection can set it and DiscoveryTask can call
     * resolveAccount through it.
     */
    DiscoveryApi discoveryService;
    boolean serviceBound = false;

    /**
     * Written by DiscoveryTask from its background thread once the credentials future completes.
     */
    AuthDetails credentials;

    private ServiceConnection serviceConnection = new SetupServiceConnection(this);


    @Override
    @SuppressLint("NewApi")
    public void startDiscovery(AuthFuture credentials)
    {
        // Id 1 matches the case in onCreateDialog and the dismissDialog call in
        // onDiscoveryFinished.
        showDialog(1);
        // Runs on the thread pool so it does not queue behind other AsyncTasks on the default
        // serial executor.
        new DiscoveryTask(this, credentials).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void startAccountSetup(AuthFuture credentials, Uri serverUri)
    {
        Intent setupIntent;
        if (serverUri != null)
        {
            // A known server URI selects SETUP_ACCOUNT; otherwise a CREATE_ACCOUNT intent for a
            // plain "password:" account is built.
            setupIntent = new Intent("org.dmfs.authenticator.action.SETUP_ACCOUNT", serverUri);
        }
        else
        {
            // fall back to add an plain "password:" account
            setupIntent = new Intent("org.dmfs.authenticator.action.CREATE_ACCOUNT", Uri.parse("password:"));
        }

        // Only a finished future is read, so get() here returns without blocking; an unfinished
        // one is sent without a secret.
        if ((credentials != null) && credentials.isDone())
        {
            try
            {
                AuthDetails resolvedCredentials = credentials.get();
                setupIntent.putExtra("auth_secret", resolvedCredentials.secret);


            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

        }
        // make sure the setup activity resolves to this app
        setupIntent.setPackage(getPackageName());
        // Request code 0; onActivityResult looks only at the result code.
        startActivityForResult(setupIntent, 0);
    }


    @Override
    public void showPasswordFragment(String email)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(AnimRes.slide_in_rtl, AnimRes.slide_out_rtl, AnimRes.slide_in_ltr,
                AnimRes.slide_out_ltr);

        // Replacing and adding to the back stack lets Back return to the email screen, with the
        // custom back animations.
        transaction.replace(ViewIds.container, (new PasswordAuthFragment()).setAccount(email));
        transaction.addToBackStack("auth");
        transaction.commit();

    }


    @Override
    public void onDiscoveryFinished(AuthFuture credentials)
    {
        try
        {
            // dismissDialog throws if the dialog was never shown; the exception is swallowed so
            // setup still proceeds.
            dismissDialog(1);
        }
        catch (Exception e)
        {
        }
        String domain = null;
        try
        {
            AuthDetails resolvedCredentials = credentials.get();
            Uri uri = null;
            domain = discoveryService.extractDomain(resolvedCredentials.accountName);
            if (!TextUtils.isEmpty(domain))
            {
                uri = Uri.parse("caldavs://" + domain);
            }
            startAccountSetup(credentials, uri);
        }
        catch (InterruptedException e)
        {
            // If interrupted, setup still starts, without a server URI.
            startAccountSetup(credentials, null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other result keeps the activity open so the user can try again.
        if (resultCode == Activity.RESULT_OK)
        {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_setup);

        // Added only on first creation; after recreation the fragment manager restores its
        // fragments, and adding again would duplicate them.
        if (savedInstanceState == null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewIds.container, new AccountSetupFragment());
            transaction.commit();
        }

        bindService(new Intent(this, DiscoveryService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case 1:
            {
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage("Please wait");
                dlg.setIndeterminate(true);
                // Not cancelable, so it stays up until dismissDialog(1) runs.
                dlg.setCancelable(false);
                dialog = dlg;
                break;
            }
        }

        return dialog;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // onCreate always calls bindService, so the connection is always released here.
        unbindService(serviceConnection);
        serviceBound = false;
    }
}

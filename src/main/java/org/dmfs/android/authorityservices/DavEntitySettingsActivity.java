/*
 * Edits the settings of one synced entity. start launches it through an edit intent; onCreate
 * resolves the settings service for the data Uri and adds a DavEntityFragment; onStart binds the
 * service; onStop commits staged edits and unbinds. The EntityBinder reaches the fragment either
 * in onAttachFragment or in onDataChanged, whichever finds both present. onNoData, or a Uri no
 * service can handle, ends the activity with RESULT_CANCELED.
 */
package org.dmfs.android.authorityservices;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.dmfs.android.authorityservices.utils.ActionBarActivity;
import org.dmfs.android.retentionmagic.annotations.RetainKey;

/**
 * Generic activity that shows the settings of an entity.
 * 
 */
public class DavEntitySettingsActivity extends ActionBarActivity implements EntityBinder.LoadListener
{
    public static void start(Context context, Account account, Uri uri, String title, Integer color)
    {

        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The category is built from the account type, so only activities that declare that
        // category match.
        intent.addCategory("org.dmfs.intent.category." + account.type);
        if (CalendarContract.AUTHORITY.equals(uri.getAuthority()))
        {
            intent.setDataAndType(uri, "vnd.android.cursor.item/vnd.org.dmfs.calendar");
        }
        else
        {
            intent.setData(uri);
        }
        // These extra keys are the same as the RetainKey keys of mInitialColor and mInitialTitle.
        intent.putExtra("org.dmfs.COLOR_HINT", color);
        intent.putExtra("org.dmfs.TITLE_HINT", title);

        // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private final static String TAG = "SyncEntityActivity";

    @RetainKey(key = "org.dmfs.COLOR_HINT")
    private Integer mInitialColor;

    @RetainKey(key = "org.dmfs.TITLE_HINT")
    private String mInitialTitle;

    private Intent serviceIntent;

    /**
     * Never assigned in this class; the methods here only read it and skip their work while it is
     * null.
     */
    EntityBinder entityBinder;

    boolean bound;

    private BaseSettingsFragment settingsFragment;


    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseSettingsFragment)
        {
            settingsFragment = (BaseSettingsFragment) fragment;
            // The binder can already be present when a fragment is restored after recreation, so
            // it is handed over at once.
            if (entityBinder != null)
            {
                settingsFragment.onSettingsLoaded(entityBinder);
            }
        }
    }


    @Override
    public void onNoData()
    {
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    public void onDataChanged()
    {
        if (settingsFragment != null)
        {
            settingsFragment.onSettingsLoaded(entityBinder);
        }
    }


    @Override
    public void onBackPressed()
    {
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    private ServiceConnection connection = new SettingsServiceConnection(this);


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();

        // The assignment inside the condition keeps the intent for onStart; a null Uri or no
        // matching service cancels the activity.
        if (data != null && (serviceIntent = AuthorityService.createIntent(this, "org.dmfs.action.SETTINGS_MANAGER", data)) != null)
        {
            // setData clears any MIME type createIntent set; the component it chose still selects
            // the service.
            serviceIntent.setData(data);

            // The fragment is only added on first creation; a restored one is picked up in
            // onAttachFragment.
            if (savedInstanceState == null)
            {
                settingsFragment = DavEntityFragment.newInstance(mInitialTitle, mInitialColor);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(android.R.id.content, settingsFragment, settingsFragment.getClass().getSimpleName());
                ft.commit();
            }

        }
        else
        {
            setResult(RESULT_CANCELED);
            finish();
        }

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (entityBinder != null)
        {
            entityBinder.destroy();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // The service is bound on every start and unbound in onStop.
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onStop()
    {
        super.onStop();

        if (entityBinder != null)
        {
            // Commit failures are printed and swallowed, so the unbind below still runs.
            try
            {
                entityBinder.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The flag check matters because unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (bound)
        {
            unbindService(connection);
        }

    }

}

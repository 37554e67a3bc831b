/*
 * Shows the authority list of one account in an AccountAuthoritiesFragment, under a toolbar titled
 * with the account name. The fragment is created on first launch and replaced with a fresh one
 * after every permission result, so the list reflects newly granted permissions. Home-up ends the
 * activity with RESULT_OK.
 */
package org.dmfs.android.authorityservices;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.dmfs.android.authorityservices.utils.ActionBarActivity;
import org.dmfs.android.retentionmagic.annotations.RetainKey;
import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.ViewIds;


public class AuthoritiesViewActivity extends ActionBarActivity
{

    /**
     * Filled through the "account" retain key; onCreate dereferences it, so it must be set by
     * then.
     */
    @RetainKey(key = "account")
    private Account mAccount;
    private FragmentManager fragmentManager;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableHomeUp()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.edit_calendars_activity);
        fragmentManager = getSupportFragmentManager();
        // The fragment is only added on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null)
        {
            AccountAuthoritiesFragment f = AccountAuthoritiesFragment.newInstance(mAccount);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(ViewIds.entity_list_fragment, f);
            ft.commit();
        }

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // This must follow setSupportActionBar, because enableHomeUp and the title both use
        // getSupportActionBar.
        enableHomeUp();

        getSupportActionBar().setTitle(mAccount.name);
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


    /**
     * Runs for any request code and any grant result, including the request code 0 used by
     * GrantPermissionAdapter's button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // recreate the list fragment
        AccountAuthoritiesFragment f = AccountAuthoritiesFragment.newInstance(mAccount);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(ViewIds.entity_list_fragment, f);
        ft.commit();

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}

/*
 * Hosts a two-step flow in one frame. An AccountSelectionFragment is added first. Choosing
 * accounts replaces it with a ContactSelectionFragment that is put on the back stack, so Back
 * returns to the account list. Choosing contacts finishes the activity.
 */
package org.dmfs.android.contactutils.gui;

import android.accounts.Account;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.ViewIds;

public class ContactsActivity extends FragmentActivity implements AccountSelectionFragment.AccountSelectionInterface,
	ContactSelectionFragment.ContactSelectionListener
{
	private FragmentManager fragmentManager;
	private Account[] accounts;
	private Account destinationAccount = null;


	@Override
	public void onAccountsSelected(int callbackID, Account[] selectedAccounts)
	{
		// Each selection callback overwrites the stored accounts and commits a new replace
		// transaction.
		accounts = selectedAccounts;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ContactSelectionFragment fragment = new ContactSelectionFragment();
		transaction.replace(ViewIds.main_frame, fragment);
		transaction.addToBackStack((String) null);
		transaction.commit();
	}


	@Override
	public void onContactsSelected(long[] contactIDs)
	{
		finish();
	}


	@Override
	public void onStepChanged(int step)
	{
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_contacts);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The destination extra is optional; without extras, destinationAccount stays null.
			destinationAccount = extras.getParcelable("org.dmfs.android.contactutils.DESTINATION_COPY_ACCOUNT");
		}

		fragmentManager = getSupportFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Created with the no-argument constructor rather than newInstance, so the fragment gets
		// no argument bundle.
		ft.add(ViewIds.main_frame, new AccountSelectionFragment());
		ft.commit();
	}

}

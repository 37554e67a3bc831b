/*
 * Runs a two-step wizard for copying contacts. Step 1 picks one destination account. Step 2 picks
 * any number of source accounts, with contact counts and advanced options shown. Each step is an
 * AccountSelectionFragment whose callback id, 1 or 2, tells onAccountsSelected and onStepChanged
 * which step is calling. OK hands a CopyWorkerService intent to DisplayProgressActivity and closes
 * this screen. The @RetainKey fields hold the optional starting state that onCreate reads.
 */
package org.dmfs.android.contactutils.gui;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.sync.contacts.ContactSyncSetup;

import org.dmfs.android.contactutils.service.CopyWorkerService;
import org.dmfs.android.retentionmagic.FragmentActivity;
import org.dmfs.android.retentionmagic.annotations.RetainKey;
import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;

public class CopyAllContactsActivity extends FragmentActivity implements AccountSelectionFragment.AccountSelectionInterface
{

	@RetainKey(key = "account")
	private Account mAccount;

	@RetainKey(key = "org.dmfs.android.contactutils.DESTINATION_ACCOUNT")
	private Account mDestinationAccount;

	@RetainKey(key = "org.dmfs.android.contactutils.WAIT_FOR_SYNC")
	private boolean mWaitForSync;

	@RetainKey(key = "org.dmfs.android.contactutils.DESTINATION_ACCOUNT_TYPES")
	private String mDestinationAccountTypesString;

	private FragmentManager fragmentManager;

	private Account[] sourceAccounts;

	private String[] destinationAccountTypes;
	private LinearLayout advancedContent;
	private LinearLayout optionsLayout;
	private Checkable overridePhotosOption;
	private Button okButton;


	@Override
	public void onAccountsSelected(int callbackId, Account[] accounts)
	{
		// Step 1 is single choice, so accounts[0] is the chosen destination; step 2 is then pushed
		// onto the back stack.
		if (callbackId == 1)
		{
			mDestinationAccount = accounts[0];

			// Step 2 arguments: id 2, the destination as the ignored account, empty-accounts flag
			// true, the merged list loaded in the background, multiple choice, counts shown and no
			// type filter.
			AccountSelectionFragment fragment = AccountSelectionFragment.newInstance(2, mDestinationAccount, true, false, false, true, null);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(ViewIds.fragment_container, fragment);
			ft.addToBackStack("");
			ft.commit();

		}
		else
		{
			sourceAccounts = accounts;
			// OK is enabled only while at least one source account is checked; unchecking the last
			// one disables it again.
			if (sourceAccounts.length > 0)
			{
				okButton.setEnabled(true);
			}
			else
			{
				okButton.setEnabled(false);
			}
		}
	}


	@Override
	public void onStepChanged(int step)
	{
		// Step 1 hides the advanced copy options and step 2 shows them. This runs again on back
		// navigation, so the title follows the visible step.
		if (step == 1)
		{
			setTitle(StringResourceIds.select_destination_account);
			advancedContent.setVisibility(View.GONE);
		}
		else
		{
			setTitle(StringResourceIds.select_source_accounts);
			advancedContent.setVisibility(View.VISIBLE);
		}

	}


	private void startCopy()
	{
		ContactSyncSetup.configureSync(this);

		boolean overridePhotos = overridePhotosOption.isChecked();

		// The service is not started here: the intent travels as an extra to
		// DisplayProgressActivity, which gives it to CopyProgressFragment. Both merge flags are
		// fixed to true, and only photo overriding is left to the user.
		Intent serviceIntent = new Intent(CopyAllContactsActivity.this, CopyWorkerService.class);
		serviceIntent.setAction("insert_records");
		serviceIntent.putExtra("destination_account", mDestinationAccount);
		serviceIntent.putExtra("initial_sync", mWaitForSync);
		serviceIntent.putExtra("merge_source_raw_contacts", true);
		serviceIntent.putExtra("should_merge_destination", true);
		serviceIntent.putExtra("shoul_override_photos", overridePhotos);
		serviceIntent.putExtra("source_accounts", sourceAccounts);
		serviceIntent.putExtra("extra_show_notification", false);
		Intent contactCopyProgressActivityIntent = new Intent(CopyAllContactsActivity.this, DisplayProgressActivity.class);

		contactCopyProgressActivityIntent.putExtra("extra_service_start_intent", serviceIntent);
		startActivity(contactCopyProgressActivityIntent);
		// Finishing keeps the wizard off the back stack once the copy has been handed off.
		finish();
	}


	/**
	 * Each CheckedTextView toggles itself. The advanced-options one also flips the visibility of
	 * the options panel, based on its current visibility rather than on the check state.
	 */
	public void onCheck(View view)
	{
		CheckedTextView checkedTextView = (CheckedTextView) view;
		checkedTextView.toggle();

		if (checkedTextView.getId() == ViewIds.check_advanced_options)
		{
			if (optionsLayout.getVisibility() == View.VISIBLE)
			{
				optionsLayout.setVisibility(View.GONE);
			}
			else
			{
				optionsLayout.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Dispatches by view id: cancel closes without copying, and OK starts the copy.
	 */
	public void onClick(View v)
	{
		if (v.getId() == ViewIds.button_cancel)
		{
			finish();
		}
		else if (v.getId() == ViewIds.button_ok)
		{
			startCopy();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_copy_all);
		fragmentManager = getSupportFragmentManager();

		advancedContent = (LinearLayout) findViewById(ViewIds.advanced_content);
		optionsLayout = (LinearLayout) findViewById(ViewIds.options);
		overridePhotosOption = (Checkable) findViewById(ViewIds.option_override_photos);

		okButton = (Button) findViewById(ViewIds.button_ok);
		// OK stays disabled until step 2 reports a non-empty selection.
		okButton.setEnabled(false);

		AccountSelectionFragment fragment;
		// With neither account known, the wizard starts at step 1. Otherwise it skips to step 2,
		// falling back to mAccount as the destination.
		if (mDestinationAccount == null && mAccount == null)
		{
			if (!TextUtils.isEmpty(mDestinationAccountTypesString))
			{
				// A comma-separated list: "a,b" becomes {"a", "b"}.
				destinationAccountTypes = mDestinationAccountTypesString.split(",");
			}

			// When no types were given, falls back to the activity's manifest meta-data; if that
			// is missing too, destinationAccountTypes stays null.
			if (destinationAccountTypes == null || destinationAccountTypes.length == 0)
			{
				try
				{
					Bundle metadata = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;

					if (metadata != null && metadata.containsKey("org.dmfs.android.contactutils.DEFAULT_DESTINATION_ACCOUNT_TYPES"))
					{
						destinationAccountTypes = metadata.getString("org.dmfs.android.contactutils.DEFAULT_DESTINATION_ACCOUNT_TYPES").split(",");
					}
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// well, no types.
				}
			}
			// Step 1 arguments: no ignored account, writable accounts loaded at once, single
			// choice, no counts, filtered by the resolved types.
			fragment = AccountSelectionFragment.newInstance(1, null, false, true, true, false, destinationAccountTypes);
		}
		else
		{
			if (mDestinationAccount == null)
			{
				// mDestinationAccount wins over mAccount when both are set.
				mDestinationAccount = mAccount;
			}
			fragment = AccountSelectionFragment.newInstance(2, mDestinationAccount, true, false, false, true, null);
		}

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(ViewIds.fragment_container, fragment);
		ft.commit();
	}

}

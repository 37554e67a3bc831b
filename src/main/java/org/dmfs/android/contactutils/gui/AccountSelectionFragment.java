/*
 * Shows a list of accounts to pick from, in single- or multiple-choice mode, and reports the
 * current selection to the hosting activity through AccountSelectionInterface. Settings arrive as
 * arguments built by newInstance, whose keys match the @RetainKey fields. In writable mode the
 * list is filled at once from AccountUtils.getContactAccounts. Otherwise an AsyncTask builds a
 * merged list while a loading view is shown. AccountListAdapter renders each entry as an
 * AccountItemView with name, type label, icon and an optional contact count.
 */
package org.dmfs.android.contactutils.gui;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.sync.contacts.AccountEntry;
import app.sync.contacts.AccountUtils;

import java.util.ArrayList;
import java.util.List;

import org.dmfs.android.retentionmagic.RetentionFragment;
import org.dmfs.android.retentionmagic.annotations.RetainKey;
import org.dmfs.carddav.lib.DrawableResources;
import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.StringIds;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.ViewIds;

public class AccountSelectionFragment extends RetentionFragment implements AdapterView.OnItemClickListener
{
	public static final String TAG = "AccountSelectionFragment";

	/**
	 * Passed back in every callback so a host with several selection steps can tell them apart;
	 * CopyAllContactsActivity uses 1 and 2.
	 */
	@RetainKey(key = "callback_id")
	private int mCallbackId;

	@RetainKey(key = "select single")
	private boolean mSelectSingle = false;

	@RetainKey(key = "show_writeable_accounts")
	private boolean mShowWritable = false;

	@RetainKey(key = "show_contact_count")
	private boolean mShowCount = false;

	/**
	 * Account types handed to AccountUtils on either loading path; may be null.
	 */
	@RetainKey(key = "account_types")
	private String[] mAccountTypes;

	/**
	 * Handed to AccountUtils.mergeAccountEntries; only the background loading path reads it.
	 */
	@RetainKey(key = "ignored_account_type")
	private Account mIgnoredAccount;

	private AccountSelectionInterface callback;

	private ListView listView;
	private View loadingView;

	/**
	 * Set by loadAccounts or by AccountLoadTask; list positions index straight into it, which
	 * onItemClick relies on.
	 */
	private ArrayList<AccountEntry> accounts;


	/**
	 * From Honeycomb on, the ListView reports the count directly. Older versions walk every
	 * adapter position and count the true entries of getCheckedItemPositions. The result sizes the
	 * array in onItemClick, so it must equal the number of true positions.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private int getCheckedCount(ListView listView)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			int checkedItemCount = listView.getCheckedItemCount();
			return checkedItemCount;
		}
		else
		{
			int checkedCount = 0;
			SparseBooleanArray positions = listView.getCheckedItemPositions();
			for (int i = 0; i < listView.getAdapter().getCount(); i++)
			{
				if (positions.get(i))
				{
					checkedCount++;
				}
			}
			return checkedCount;
		}
	}


	public static AccountSelectionFragment newInstance(int callbackId, Account ignoredAccount, boolean showEmptyAccounts, boolean showWritableAccounts,
		boolean selectSingle, boolean showContactCount, String... accountTypes)
	{
		AccountSelectionFragment fragment = new AccountSelectionFragment();
		Bundle args = new Bundle();
		args.putInt("callback_id", callbackId);
		args.putBoolean("hide_empty_accounts", showEmptyAccounts);
		args.putBoolean("show_writeable_accounts", showWritableAccounts);
		args.putBoolean("select single", selectSingle);
		args.putParcelable("ignored_account_type", ignoredAccount);
		args.putStringArray("account_types", accountTypes);
		args.putBoolean("show_contact_count", showContactCount);
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Writable mode loads on the calling thread and sets the adapter immediately. The other mode
	 * shows the loading view and leaves the adapter to AccountLoadTask.onPostExecute.
	 */
	private void loadAccounts()
	{
		if (mShowWritable)
		{
			accounts = AccountUtils.getContactAccounts(getActivity(), mAccountTypes);
			listView.setAdapter(new AccountListAdapter(getActivity(), LayoutIds.account_list_item, accounts));
		}
		else
		{
			loadingView.setVisibility(View.VISIBLE);

			new AccountLoadTask().execute();
		}
	}


	private void showAccountList()
	{
		loadingView.setVisibility(View.GONE);
		listView.setAdapter(new AccountListAdapter(getActivity(), LayoutIds.account_list_item, accounts));
	}


	@Override
	public void onResume()
	{
		// Tells the host which step is visible each time the fragment resumes, including after
		// back navigation; CopyAllContactsActivity switches its title on this.
		if (callback != null)
		{
			callback.onStepChanged(mCallbackId);
		}

		super.onResume();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.fragment_account_selection, container, false);

		return view;
	}


	@Override
	public void onAttach(Activity activity)
	{
		// Fails at once when the host cannot take callbacks, because onItemClick and onResume call
		// into it.
		if (!(activity instanceof AccountSelectionInterface))
		{
			throw new IllegalArgumentException("The activity should implement the AccountSelectionInterface");
		}

		callback = (AccountSelectionInterface) activity;
		super.onAttach(activity);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The views are looked up in this fragment's own view: while a replace is in progress, the
		// activity still holds the list of the previous step.
		View view = getView();

		listView = (ListView) view.findViewById(ViewIds.account_selection_list);
		loadingView = view.findViewById(ViewIds.loading);

		// loadAccounts uses listView and loadingView, so both lookups must come first.
		loadAccounts();

		// Single mode checks the clicked row and unchecks the rest; multiple mode toggles the
		// clicked row.
		listView.setChoiceMode(mSelectSingle ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Sends the whole current selection on each click, not just the clicked row, in list
		// order. Example: with rows 0 and 2 checked, the array has length 2 and holds
		// accounts.get(0).account, then accounts.get(2).account. An entry with a null account
		// contributes null.
		Account[] selectedAccounts = new Account[getCheckedCount(listView)];
		final int n = parent.getCount();
		SparseBooleanArray booleanArray = listView.getCheckedItemPositions();
		for (int i = 0, j = 0; i < n; i++)
		{
			if (booleanArray.get(i))
			{
				selectedAccounts[j++] = accounts.get(i).account;
			}
		}

		callback.onAccountsSelected(mCallbackId, selectedAccounts);
	}

	private class AccountListAdapter extends ArrayAdapter<AccountEntry>
	{
		LayoutInflater inflater;
		int layoutResId;


		public AccountListAdapter(Context context, int resource, List<AccountEntry> objects)
		{
			super(context, resource, objects);
			layoutResId = resource;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			AccountEntry accountEntry = getItem(position);
			// Views are recycled, so every field below is set again on each call and no value from
			// another account carries over.
			if (view == null)
			{
				view = inflater.inflate(layoutResId, viewGroup, false);
			}
			AccountItemView itemView = (AccountItemView) view;

			TextView text1 = (TextView) itemView.findViewById(ViewIds.text1);
			TextView text2 = (TextView) itemView.findViewById(ViewIds.text2);
			TextView text3 = (TextView) itemView.findViewById(ViewIds.text3);

			text3.setVisibility(mShowCount ? View.VISIBLE : View.GONE);
			// An entry with no account stands for local storage; its type line is hidden.
			text2.setVisibility(accountEntry.account == null ? View.GONE : View.VISIBLE);

			if (accountEntry.account != null)
			{
				// The built-in local account is shown under a localized name instead of its label.
				if (AccountUtils.LOCAL_ACCOUNT.equals(accountEntry.account))
				{
					text1.setText(StringResourceIds.account_name_local);
				}
				else
				{
					text1.setText(accountEntry.label);
				}
				CharSequence accountType;
				// With the count shown in text3, the type line gets a middle-dot prefix, so a type
				// label T appears as "· T".
				String accountTypePrepend = mShowCount ? "\u00b7 " : "";

				// The type label is read from the authenticator's own package resources. If that
				// package cannot be found, the raw account type string is used instead.
				if (accountEntry.authenticator != null)
				{
					PackageManager packageManager = getActivity().getPackageManager();
					try
					{
						ApplicationInfo applicationInfo = packageManager.getApplicationInfo(accountEntry.authenticator.packageName,
							PackageManager.GET_META_DATA);
						accountType = packageManager.getText(accountEntry.authenticator.packageName, accountEntry.authenticator.labelId, applicationInfo);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						Log.e(TAG, "no package for authenticator " + accountEntry.authenticator.packageName + " found", e);
						text2.setText(accountTypePrepend + accountEntry.authenticator.type);
						accountType = accountEntry.authenticator.type;
					}
				}
				else
				{
					// An entry without an authenticator is labelled as a local account.
					accountType = getString(StringResourceIds.account_type_local);
				}
				text2.setText(accountTypePrepend + accountType);
			}
			else
			{
				text1.setText(StringResourceIds.account_name_local);
				text2.setText(StringResourceIds.account_type_local);
			}

			ImageView image1 = (ImageView) itemView.findViewById(android.R.id.icon1);
			image1.setVisibility(View.VISIBLE);

			if (accountEntry.icon != null)
			{
				image1.setImageDrawable(accountEntry.icon);
			}
			else
			{
				image1.setImageResource(DrawableResources.social_person);
			}

			CheckBox check = (CheckBox) itemView.findViewById(android.R.id.checkbox);
			// Single-choice rows hide the checkbox, so the row's checked state alone shows the
			// selection.
			check.setVisibility(mSelectSingle ? View.GONE : View.VISIBLE);

			if (mShowCount)
			{
				Resources res = getResources();
				int pluralResId = StringIds.contact_count;
				int count = accountEntry.rawContactCount;
				// count picks the plural form and also fills the format argument; 1 gives the
				// singular text containing "1".
				text3.setText(res.getQuantityString(pluralResId, count, count));
			}

			return itemView;
		}


		/**
		 * ArrayAdapter uses each position as the item id, and the list does not change once set.
		 */
		@Override
		public boolean hasStableIds()
		{
			return true;
		}
	}

	/**
	 * Builds the merged account list off the main thread; only onPostExecute touches views. The
	 * String type parameters carry nothing.
	 */
	class AccountLoadTask extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			// getActivity() must still be attached while this runs. The result lands in the shared
			// accounts field, which the main thread reads afterwards.
			accounts = AccountUtils.mergeAccountEntries(getActivity(), mIgnoredAccount, mAccountTypes);
			return null;
		}


		@Override
		protected void onPostExecute(String result)
		{
			showAccountList();
			super.onPostExecute(result);
		}

	}

	/**
	 * Host callbacks: onAccountsSelected after every click with the full selection, and
	 * onStepChanged when the fragment resumes.
	 */
	public interface AccountSelectionInterface
	{
		public abstract void onAccountsSelected(int callbackId, Account[] accounts);


		public abstract void onStepChanged(int callbackId);
	}
}

/*
 * Shows the device's contacts in a list, lets the user check any of them, and passes the checked
 * contact ids to the hosting activity when the confirm button is pressed. onAttach takes the
 * activity as the listener, and onCreateView finds the list and button. onActivityCreated then
 * starts a CursorLoader over the contacts table and attaches the adapter. Each finished load
 * reaches the adapter through onLoadComplete and changeCursor. The options menu checks or unchecks
 * every row, and onDestroyView stops the loader, which is driven directly rather than through a
 * LoaderManager.
 */
package org.dmfs.android.contactutils.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.loader.content.Loader.OnLoadCompleteListener;

import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.MenuIds;
import org.dmfs.carddav.lib.ViewIds;

public class ContactSelectionFragment extends Fragment implements OnLoadCompleteListener<Cursor>, OnClickListener

{
	private ListView listView;
	private ContactSelectionListener selectionListener;
	private Button confirmButton;
	private ContactAdapter adapter;
	private Loader<Cursor> loader;


	/**
	 * Binds contact rows; the column indexes are refreshed each time a new cursor arrives.
	 */
	public class ContactAdapter extends CursorAdapter

	{
		LayoutInflater inflater;
		int nameColumnIndex;
		int photoColumnIndex;


		public ContactAdapter(Context context, Cursor c, boolean autoRequery)

		{
			super(context, c, autoRequery);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor)

		{
			// The row layout must inflate to a ContactItemView, or this cast throws
			// ClassCastException.
			ContactItemView itemView = (ContactItemView) view;
			itemView.setContactName(cursor.getString(nameColumnIndex));
		}


		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void changeCursor(Cursor cursor)

		{
			super.changeCursor(cursor);
			// Indexes are looked up once per cursor, so bindView does not search by column name
			// for every row.
			nameColumnIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
			photoColumnIndex = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
		}


		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)

		{
			// attachToRoot is false because the ListView adds the row itself.
			return inflater.inflate(LayoutIds.contact_list_item, parent, false);
		}

	}


	public static interface ContactSelectionListener

	{
		public void onContactsSelected(long[] ids);
	}


	private void setAllChecked(boolean checked)

	{
		// Loops over the adapter's current row count, so an empty or unloaded list is left
		// unchanged.
		for (int i = 0; i < listView.getCount(); ++i)
		{
			listView.setItemChecked(i, checked);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{
		LinearLayout layout = (LinearLayout) inflater.inflate(LayoutIds.contact_list_selection, container, false);
		listView = (ListView) layout.findViewById(android.R.id.list);
		confirmButton = (Button) layout.findViewById(android.R.id.button1);
		return layout;
	}


	@Override
	public void onAttach(Activity activity)

	{
		if (!(activity instanceof ContactSelectionListener))
		{
			// The activity must implement ContactSelectionListener, since onClick reports the
			// selection to it.
			throw new IllegalArgumentException(activity.toString() + "should implement ContactsSelectionInterface to use this fragment.");
		}

		selectionListener = (ContactSelectionListener) activity;

		super.onAttach(activity);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)

	{
		inflater.inflate(MenuIds.contact_selection_fragment, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public void onLoadComplete(Loader<Cursor> loader, Cursor cursor)

	{
		// Runs each time the loader delivers a result, including reloads after the contacts
		// change.
		adapter.changeCursor(cursor);
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState)

	{
		super.onActivityCreated(savedInstanceState);

		Uri uri = Contacts.CONTENT_URI;
		// The _id column is required by CursorAdapter, which uses it as each row's item id.
		String[] projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI, };

		loader = new CursorLoader(getActivity(), uri, projection, null, null, null);
		// Because no LoaderManager is involved, the listener is registered by hand and removed
		// again in onDestroyView.
		loader.registerListener(1, this);
		loader.startLoading();

		// The adapter starts with no cursor and gets its data in onLoadComplete.
		adapter = new ContactAdapter(getActivity(), null, false);
		listView.setAdapter(adapter);

		confirmButton.setOnClickListener(this);
	}


	@Override
	public void onDestroyView()

	{
		if (loader != null)
		{
			loader.unregisterListener(this);
			// Resetting stops the loader and releases its cursor, so no results arrive after the
			// view is gone.
			loader.reset();
			loader = null;
		}
		super.onDestroyView();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)

	{
		int itemId = item.getItemId();
		if (itemId == ViewIds.action_select_all_contacts)
		{
			setAllChecked(true);
		}
		else if (itemId == ViewIds.action_unselect_all_contacts)
		{
			setAllChecked(false);
		}
		else if (itemId == android.R.id.home)
		{
			getParentFragmentManager().popBackStack();
		}
		// Each branch falls through to the superclass, whose return value is passed back.
		return super.onOptionsItemSelected(item);
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		// Set before super.onCreate so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);

		// Show 'Up' in action bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}


	@Override
	public void onClick(View v)

	{
		switch (v.getId())
		{
		case android.R.id.button1:
			// The ids are the adapter's row ids, which come from the contacts' _id values.
			long[] checkedIds = listView.getCheckedItemIds();
			selectionListener.onContactsSelected(checkedIds);
			break;
		}
	}

}

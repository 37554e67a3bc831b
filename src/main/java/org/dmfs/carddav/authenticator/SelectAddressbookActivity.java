/*
 * Shows the address books passed in the intent and lets the user pick one. onCreate turns the
 * "addressbooks" bundle extra, mapping URL to display name, into entries. An adapter renders each
 * entry as a two-line item with the name and the URL's path. Item clicks go to
 * AddressbookSelectedListener, and Back finishes with a cancelled result.
 */
package org.dmfs.carddav.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TwoLineListItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.ViewIds;

public class SelectAddressbookActivity extends Activity
{
	class AddressbookEntry
	{
		protected final String name;
		protected final String url;


		/**
		 * Argument order is URL first, then name, matching the bundle's key and value in onCreate.
		 */
		public AddressbookEntry(String url, String name)
		{
			this.url = url;
			this.name = name;
		}
	}

	private class AddressbookAdapter extends ArrayAdapter<SelectAddressbookActivity.AddressbookEntry>
	{
		private final int layoutResId;
		private final LayoutInflater inflater;


		public AddressbookAdapter(Context context, int layoutResId, List<SelectAddressbookActivity.AddressbookEntry> entries)
		{
			super(context, layoutResId, entries);
			this.layoutResId = layoutResId;
			this.inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}


		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A missing item yields a null view.
			SelectAddressbookActivity.AddressbookEntry item = (SelectAddressbookActivity.AddressbookEntry) getItem(position);
			if (item == null)
			{
				return null;
			}
			TwoLineListItem itemView;
			// Reuses the recycled row when the list offers one; the layout must inflate to a
			// TwoLineListItem or the cast fails.
			if (convertView == null)
			{
				itemView = (TwoLineListItem) this.inflater.inflate(this.layoutResId, parent, false);
			}
			else
			{
				itemView = (TwoLineListItem) convertView;
			}
			if (itemView.getText1() != null)
			{
				itemView.getText1().setText(item.name);
			}
			if (itemView.getText2() != null)
			{
				itemView.getText2().setText(URI.create(item.url).getPath());
			}
			return itemView;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AddressbookSelectedListener(this);
	ArrayList<SelectAddressbookActivity.AddressbookEntry> addressbookEntries = new ArrayList();
	private Bundle addressbooks;
	private ListView listView;


	public void onBackClick(View view)
	{
		Intent intent = new Intent();
		// Returns a cancelled result with an empty intent.
		setResult(RESULT_CANCELED, intent);
		finish();
	}


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.select_addressbook);
		this.addressbooks = getIntent().getBundleExtra("addressbooks");
		// Entries follow the bundle's key-set order.
		for (String i : this.addressbooks.keySet())
		{
			this.addressbookEntries.add(new SelectAddressbookActivity.AddressbookEntry(i, this.addressbooks.getString(i)));
		}
		this.listView = ((ListView) findViewById(ViewIds.select_addressbook_addressbooklist));
		this.listView.setAdapter(new SelectAddressbookActivity.AddressbookAdapter(this, LayoutIds.addressbook_item, this.addressbookEntries));
		this.listView.setOnItemClickListener(this.itemClickListener);
	}


	public void onNextClick(View view)
	{
	}
}

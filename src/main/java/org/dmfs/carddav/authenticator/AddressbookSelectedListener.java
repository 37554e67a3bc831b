/*
 * Returns the tapped address book to the caller. The entry at the clicked position supplies the
 * url and name extras, the result is RESULT_OK, and the activity finishes.
 */
package org.dmfs.carddav.authenticator;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AddressbookSelectedListener implements AdapterView.OnItemClickListener
{
	final SelectAddressbookActivity activity;


	AddressbookSelectedListener(SelectAddressbookActivity selectAddressbookActivity)
	{
		activity = selectAddressbookActivity;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent output = new Intent();
		// The click position indexes addressbookEntries directly, so the list must stay in the
		// adapter's order.
		SelectAddressbookActivity.AddressbookEntry item = (SelectAddressbookActivity.AddressbookEntry) activity.addressbookEntries.get(position);
		output.putExtra("url", item.url);
		output.putExtra("name", item.name);
		activity.setResult(Activity.RESULT_OK, output);
		activity.finish();
	}
}

package org.dmfs.android.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.dmfs.carddav.lib.AccountChooserActivity;

/**
 * An {@link Activity} that forwards its intent to the account chooser in a new task.
 */
public final class DecoupleActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Passes on the incoming intent and its extras to the account chooser in a new task.
		startActivity(getIntent().setClass(this, AccountChooserActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		finish();
	}
}

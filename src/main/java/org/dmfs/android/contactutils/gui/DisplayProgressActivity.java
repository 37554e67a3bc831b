/*
 * Shows copy progress by hosting a CopyProgressFragment and handing it the service start intent
 * that arrives as the "extra_service_start_intent" extra.
 */
package org.dmfs.android.contactutils.gui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

import org.dmfs.carddav.lib.LayoutIds;
import org.dmfs.carddav.lib.ViewIds;

public class DisplayProgressActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activity_display_progress);

		if (savedInstanceState != null)
		{
			// the progress fragment is restored by the fragment manager
			return;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		CopyProgressFragment copyProgressFragment = new CopyProgressFragment();
		Intent intent = getIntent();
		// Without that extra, the fragment is added with no copy intent set.
		if (intent.hasExtra("extra_service_start_intent"))
		{
			Bundle extras = intent.getExtras();
			copyProgressFragment.setCopyIntent((Intent) extras.getParcelable("extra_service_start_intent"));
		}

		transaction.add(ViewIds.progress_fragment, copyProgressFragment);
		transaction.commit();
	}


	@Override
	protected void onUserLeaveHint()
	{
		// Leaving through a user action such as Home finishes the activity instead of keeping it
		// in the background.
		finish();
	}
}

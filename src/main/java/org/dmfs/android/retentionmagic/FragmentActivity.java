package org.dmfs.android.retentionmagic;

import android.os.Bundle;


/**
 * A {@link androidx.fragment.app.FragmentActivity} whose annotated fields {@link RetentionMagic} fills from the intent extras and
 * keeps across its saved state.
 */
public class FragmentActivity extends androidx.fragment.app.FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		RetentionMagic.init(this, getIntent().getExtras());
		RetentionMagic.restore(this, this, savedInstanceState);
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		RetentionMagic.persist(this, this, outState);
	}
}

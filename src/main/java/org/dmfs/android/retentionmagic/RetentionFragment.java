package org.dmfs.android.retentionmagic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;


/**
 * A {@link Fragment} whose annotated fields {@link RetentionMagic} fills from the arguments and keeps across its saved
 * state.
 */
public class RetentionFragment extends Fragment
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		RetentionMagic.init(this, getArguments());
		RetentionMagic.restore(requireContext(), this, savedInstanceState);
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		RetentionMagic.persist(requireContext(), this, outState);
	}
}

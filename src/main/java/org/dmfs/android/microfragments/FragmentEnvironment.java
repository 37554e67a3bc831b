package org.dmfs.android.microfragments;

import androidx.fragment.app.Fragment;


/**
 * The {@link MicroFragmentEnvironment} of a {@link Fragment}: the {@link MicroFragment} in its arguments and the activity that hosts it.
 */
public final class FragmentEnvironment<T> implements MicroFragmentEnvironment<T>
{
	private final Fragment mFragment;


	public FragmentEnvironment(Fragment fragment)
	{
		mFragment = fragment;
	}


	@Override
	public MicroFragment<T> microFragment()
	{
		return mFragment.requireArguments().getParcelable(MicroFragment.ARG_MICRO_FRAGMENT);
	}


	@Override
	public MicroFragmentHost host()
	{
		return (MicroFragmentHost) mFragment.requireActivity();
	}
}

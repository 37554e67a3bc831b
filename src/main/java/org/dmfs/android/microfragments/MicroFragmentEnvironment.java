package org.dmfs.android.microfragments;

/**
 * What a {@link MicroFragment}'s {@link androidx.fragment.app.Fragment} works with: its {@link MicroFragment} and the host.
 */
public interface MicroFragmentEnvironment<T>
{
	MicroFragment<T> microFragment();

	MicroFragmentHost host();
}

package org.dmfs.android.microfragments;

import android.content.Context;

import androidx.fragment.app.FragmentManager;


/**
 * A move of a {@link MicroFragmentHost} from one step to another.
 */
public interface FragmentTransition
{
	/**
	 * Applies this transition to the fragments of the host.
	 *
	 * @param container
	 * 		The id of the view that holds the steps.
	 */
	void apply(Context context, FragmentManager fragmentManager, int container, MicroFragmentHost host);
}

package org.dmfs.android.microfragments;

import android.content.Context;


/**
 * The host that shows {@link MicroFragment}s and moves between them.
 */
public interface MicroFragmentHost
{
	void execute(Context context, FragmentTransition transition);
}

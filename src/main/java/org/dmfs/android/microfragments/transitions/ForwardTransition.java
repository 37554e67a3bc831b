/*
 * Replaces whatever fragment sits in a container with the fragment of the next MicroFragment, and
 * gives that fragment the MicroFragment as its argument. The step being replaced goes onto the
 * back stack unless it is marked skipOnBack.
 */
package org.dmfs.android.microfragments.transitions;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.dmfs.android.microfragments.FragmentEnvironment;
import org.dmfs.android.microfragments.FragmentTransition;
import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentHost;


/**
 * Moves on to the given {@link MicroFragment}. Back returns to the current step, unless that step is skipped on back.
 */
public final class ForwardTransition<T> implements FragmentTransition
{
	private final MicroFragment<T> mNext;


	public ForwardTransition(MicroFragment<T> next)
	{
		mNext = next;
	}


	@Override
	public void apply(Context context, FragmentManager fragmentManager, int container, MicroFragmentHost host)
	{
		Fragment fragment = mNext.fragment(context, host);
		Bundle args = new Bundle();
		// The new fragment finds its MicroFragment in its arguments under ARG_MICRO_FRAGMENT, so
		// they are set before the transaction adds it.
		args.putParcelable(MicroFragment.ARG_MICRO_FRAGMENT, mNext);
		fragment.setArguments(args);

		Fragment current = fragmentManager.findFragmentById(container);
		FragmentTransaction transaction = fragmentManager.beginTransaction().replace(container, fragment);
		// With no current fragment there is nothing to return to, so the first step gets no back
		// entry. A skipOnBack step is replaced without an entry, so Back passes over it.
		if (current != null && !new FragmentEnvironment<>(current).microFragment().skipOnBack())
		{
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
}

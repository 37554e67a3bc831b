package org.dmfs.android.microfragments;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


/**
 * One step of a wizard: a {@link Parcelable} description of a screen, its title and the parameter the screen works on.
 *
 * @param <T>
 * 		The type of the parameter.
 */
public interface MicroFragment<T> extends Parcelable
{
	/**
	 * The argument under which a {@link Fragment} finds its {@link MicroFragment}.
	 */
	String ARG_MICRO_FRAGMENT = "org.dmfs.android.microfragments.MICRO_FRAGMENT";

	/**
	 * The title of this step.
	 */
	String title(Context context);

	/**
	 * Whether going back passes over this step.
	 */
	boolean skipOnBack();

	/**
	 * A new {@link Fragment} that shows this step.
	 */
	Fragment fragment(Context context, @Nullable MicroFragmentHost host);

	/**
	 * The parameter of this step.
	 */
	T parameter();
}

package h.a.a.fragment;

import android.content.Context;

import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microwizard.box.Boxable;

/**
 * A box that implements this interface knows how to create fragments.
 * 
 * @param <V>
 *            The type of the extra value parameter.
 */
public interface FragmentFactory<V> extends Boxable<FragmentFactory<V>>
{
    /**
     * Create a {@link MicroFragment}.
     * 
     * @param context
     *            A {@link Context}.
     * @param extra
     *            The extra value.
     * 
     * @return A new {@link MicroFragment}.
     */
    MicroFragment<?> createFragment(Context context, V extra);
}

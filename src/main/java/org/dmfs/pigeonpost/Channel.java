package org.dmfs.pigeonpost;

import java.io.Serializable;


/**
 * A channel that gets a value sent back to its owner, e.g. from a fragment.
 */
public interface Channel<T extends Serializable>
{
	/**
	 * Returns the {@link Cage} that sends a value to this channel.
	 */
	Cage<T> b();


	/**
	 * The owner's callback.
	 */
	interface a_3<T>
	{
		void a(T value);
	}
}

package org.dmfs.pigeonpost;

import android.content.Context;

import java.io.Serializable;


/**
 * Sends a value back to the channel it belongs to. It can be put into a Bundle.
 */
public interface Cage<T extends Serializable> extends Serializable
{
	void a(Context context, T value);
}

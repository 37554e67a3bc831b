/*
 * Abstract two-way string transform keyed by a provider id, where subclasses supply encode and
 * decode, each given a Context.
 */
package org.dmfs.android.authenticator.provider;

import android.content.Context;

public abstract class Codec
{
	public abstract String encode(Context context, String input, String providerId);

	public abstract String decode(Context context, String input, String providerId);
}

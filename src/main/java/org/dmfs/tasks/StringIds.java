/*
 * Holds one int, sharetask, set in a static initializer at class initialization.
 */
package org.dmfs.tasks;

/**
 * Resource IDs.
 */
public final class StringIds
{
	public static final int sharetask;

	static
	{
		sharetask = 2131755008;
	}
}

/*
 * Holds one int, number_of_tasks, set in a static initializer at class initialization.
 */
package org.dmfs.tasks;

/**
 * Resource IDs.
 */
public final class IntegerIds
{
	public static final int number_of_tasks;

	static
	{
		number_of_tasks = 2131689474;
	}
}

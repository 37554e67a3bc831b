package org.dmfs.tasks;

import android.database.Cursor;


/**
 * Takes task rows from a {@link TaskSource}.
 */
public interface TaskEntityContainer
{
	/**
	 * Takes a task row that this container holds or is.
	 */
	public void loadFromCursor(Cursor cursor);


	/**
	 * Reads the values of this container from a task row.
	 */
	public void readValuesFromCursor(Cursor cursor);


	/**
	 * Takes a task row with all task columns.
	 */
	public default void addTask(Cursor cursor)
	{
		loadFromCursor(cursor);
	}


	/**
	 * Takes a task row found when scanning a task list.
	 */
	public default void addListTask(Cursor cursor)
	{
		loadFromCursor(cursor);
	}
}

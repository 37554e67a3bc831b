/*
 * Reads uncopied records from the copy store through one cursor and hands them out in batches of
 * consecutive rows sharing a mergeId. The cursor and database are opened lazily by the first
 * hasNext call. hasNext reads and stores the batch that next then returns, so each next must
 * follow a hasNext. When no further batch can be read, hasNext closes cursor and database and
 * clears the cursor, so a later hasNext starts a fresh query.
 */
package org.dmfs.android.contactutils.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import app.sync.batch.BatchItem;
import app.sync.batch.BatchIterator;
import app.sync.model.CopiedContact;
import app.sync.model.CopiedContactStore;

/**
 * This will read uncopied records from the database and will return them in batches. A batch contains the consecutive records that belong to the same merge
 * group.
 * <p>
 * This iterator does not support remove().
 * </p>
 */
public class CursorRecordIterator implements BatchIterator
{

	private CopiedContactStore database;

	private CopiedContact[] currentBatch;

	private Cursor cursor;

	public CursorRecordIterator(Context context)
	{
		database = new CopiedContactStore(context);
	}

	private CopiedContact[] readBatch(Cursor copiedCursor)
	{
		try
		{
			boolean running = true;
			// -1 marks that no group has been seen yet, so the first record is always accepted.
			long currentGroup = -1;

			ArrayList<CopiedContact> records = new ArrayList<CopiedContact>(5);

			while (running)
			{
				CopiedContact record = CopiedContactStore.fromCursor(copiedCursor);

				if (record != null && (record.mergeId == currentGroup || currentGroup == -1))
				{
					records.add(record);
					currentGroup = record.mergeId;

					if (!copiedCursor.moveToNext())
					{
						running = false;
					}
				}
				else
				{
					// Steps back so the following hasNext call's moveToNext lands on this row
					// again. For mergeIds 7, 7, 9 the batch gets both 7 rows and the cursor rests
					// on the second, so the 9 row starts the next batch.
					copiedCursor.moveToPrevious();
					running = false;
					break;
				}
			}

			if (records.size() > 0)
			{
				CopiedContact[] arr = new CopiedContact[records.size()];

				for (int i = 0; i < records.size(); i++)
				{
					arr[i] = records.get(i);
				}

				return arr;
			}

			return null;
		}
		catch (IllegalStateException e)
		{
			// Returning null here makes hasNext end the iteration.
			Log.e("CopyRecordIterator", "IllegalStateException: database was modified.");
		}

		return null;
	}

	@Override
	public boolean hasNext()
	{
		if (cursor == null)
		{
			database.open();
			cursor = database.queryUncopied(null);
		}

		if (cursor.moveToNext())
		{
			currentBatch = readBatch(cursor);
			if (currentBatch != null)
			{
				return true;
			}
		}

		database.close();
		cursor.close();
		cursor = null;

		return false;
	}

	@Override
	public BatchItem[] next()
	{
		return currentBatch;
	}

	@Override
	public void remove()
	{

	}

}

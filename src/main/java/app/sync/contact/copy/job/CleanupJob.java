package app.sync.contact.copy.job;

import android.content.Context;

import app.sync.model.CopiedContactStore;


/**
 * Removes the records of accounts that no longer exist from the copy store.
 */
public class CleanupJob extends StoreJob
{
	public CleanupJob(Context context)
	{
		super(context);
	}


	@Override
	void execute(CopiedContactStore store)
	{
		store.deleteStaleAccountRows();
	}
}

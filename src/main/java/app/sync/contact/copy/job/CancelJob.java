package app.sync.contact.copy.job;

import android.content.Context;

import app.sync.model.CopiedContactStore;


/**
 * Drops the pending records that have no destination raw contact yet and marks the others as copied.
 */
public class CancelJob extends StoreJob
{
	public CancelJob(Context context)
	{
		super(context);
	}


	@Override
	void execute(CopiedContactStore store)
	{
		store.purgeAndMarkCopied();
	}
}

package app.sync.contact.copy.job;

import android.content.Context;

import app.sync.model.CopiedContactStore;


/**
 * A job that does one change to the copy store.
 */
abstract class StoreJob extends Job
{
	private final CopiedContactStore mStore;


	StoreJob(Context context)
	{
		mStore = new CopiedContactStore(context);
	}


	@Override
	protected final void execute()
	{
		mStore.open();
		try
		{
			execute(mStore);
		}
		finally
		{
			mStore.close();
		}
	}


	abstract void execute(CopiedContactStore store);
}

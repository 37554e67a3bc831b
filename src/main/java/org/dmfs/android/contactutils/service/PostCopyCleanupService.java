package org.dmfs.android.contactutils.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.sync.model.CopiedContactStore;

/**
 * This is an {@link IntentService} that opens and closes the copied contacts database for each received intent.
 */
public class PostCopyCleanupService extends IntentService
{
	private Context context;

	private CopiedContactStore database;

	public PostCopyCleanupService()
	{
		super("PostCopyCleanupService");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		// The base context is captured here, and each intent builds a new store on it.
		context = this.getBaseContext();
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// IntentService handles intents one at a time on its worker thread. Each one opens and
		// closes a fresh store.
		database = new CopiedContactStore(context);

		database.open();

		database.close();
	}

}

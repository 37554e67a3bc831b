/*
 * Supplies an HTTP client configuration step that hands the client to the authentication handler;
 * the task adapter reference is only kept in a field.
 */
package org.dmfs.caldav.syncadapter;

import org.apache.http.impl.client.AbstractHttpClient;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.davpush.ClientConfigurer;

class TaskSyncAuthenticationCallback implements ClientConfigurer
{
	final TaskSyncAdapter taskSyncAdapter;

	final HttpAuthHandler authenticator;


	TaskSyncAuthenticationCallback(TaskSyncAdapter syncAdapter, HttpAuthHandler authenticator)
	{
		this.taskSyncAdapter = syncAdapter;
		this.authenticator = authenticator;
	}


	@Override
	public void configure(AbstractHttpClient client)
	{
		// The handler applies its authentication to the client.
		authenticator.accept(client);
	}

}

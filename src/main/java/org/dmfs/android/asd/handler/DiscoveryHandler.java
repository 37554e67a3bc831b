package org.dmfs.android.asd.handler;

import app.lib.http.HttpClientWrapper;

import org.dmfs.android.autodiscovery.AuthFuture;


/**
 * Finds the service of an account from its e-mail address. The handlers are named in the xml that the discovery service's meta-data
 * points to.
 */
public interface DiscoveryHandler
{
	/**
	 * Returns the name of the server this handler knows for the given host, or <code>null</code>.
	 */
	public String getServer(String host);

	/**
	 * Looks for the account of the given credentials with the given client, which authenticates with them.
	 * 
	 * @return <code>true</code> if the account was found; the handler has then called {@link ResultListener#onDiscoveryFinished(AuthFuture)}.
	 */
	public boolean discover(HttpClientWrapper client, AuthFuture credentials, ResultListener listener);

	public interface ResultListener
	{
		public void onDiscoveryFinished(AuthFuture credentials);
	}
}

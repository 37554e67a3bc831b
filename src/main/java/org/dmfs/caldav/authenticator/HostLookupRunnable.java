/*
 * Checks the server URL the user entered and, if it yields a host name, starts an asynchronous DNS
 * lookup; otherwise it shows an invalid-address error.
 */
package org.dmfs.caldav.authenticator;

import java.net.URI;

import app.sync.log.Log2;
import org.dmfs.android.tools.HostLookupTask;
import org.dmfs.caldav.lib.StringResources;

/**
 * Runnable class to look up a hostname.
 * 
 * 
 */
class HostLookupRunnable implements Runnable
{

	/**
	 * The parent activity.
	 */
	private final AuthenticatorActivity activity;


	/**
	 * Creates a new HostLookupRunnable.
	 * 
	 * @param activity
	 *            The parent activity.
	 */
	HostLookupRunnable(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void run()
	{
		String server = activity.getServerUrl();
		if (server != null)
		{
			// An empty field clears any error without a lookup and without changing
			// loginInProgress.
			if (server.length() <= 0)
			{
				activity.clearError();
				return;
			}
			try
			{
				// URI.create throws on a malformed string; that is caught below and falls through
				// to the error. A string without a scheme, such as "example.org", parses as a bare
				// path, so its host is null and it gets the same error.
				String hostname = URI.create(server).getHost();
				if (hostname != null)
				{
					// Clearing loginInProgress restores the URL watcher's longer 1500 ms delay.
					activity.loginInProgress = false;
					activity.clearError();

					Log2.verbose("org.dmfs.caldav.autheticator.AuthenticatorActivity", "looking up host: " + hostname);
					HostLookupTask dns = new HostLookupTask(activity);
					dns.execute(hostname);
					return;
				}
				activity.showError(activity.getString(StringResources.error_invalid_address));
				// Setting loginInProgress makes the URL watcher recheck 100 ms after the next edit
				// instead of 1500 ms.
				activity.loginInProgress = true;
				return;
			}
			catch (Exception e)
			{
				// invalid address, reported below
			}
		}
		activity.showError(activity.getString(StringResources.error_invalid_address));
		activity.loginInProgress = true;
	}
}

/*
 * Checks the WebCal server URL and starts an asynchronous DNS lookup for its host; a null URL or
 * one without a host shows an invalid-address error instead.
 */
package org.dmfs.caldav.authenticator;

import android.net.Uri;

import app.sync.log.Log2;
import org.dmfs.android.tools.HostLookupTask;
import org.dmfs.caldav.lib.StringResources;

/**
 * Runnable class to look up a hostname.
 * 
 * 
 */
class WebCalHostLookupRunnable implements Runnable
{

	/**
	 * The parent activity.
	 */
	private final WebCalAuthenticatorActivity activity;


	/**
	 * Creates a new WebCalHostLookupRunnable.
	 * 
	 * @param activity
	 *            The parent activity.
	 */
	WebCalHostLookupRunnable(WebCalAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	public void run()
	{
		String server = activity.getServerUrl();
		if (server != null)
		{
			// An empty field only hides the error; addressInvalid is left unchanged and no lookup
			// starts.
			if (server.length() <= 0)
			{
				activity.hideServerError();
				return;
			}
			// Uri.parse does not throw on bad input, so no catch is needed. A string without a
			// scheme, such as "example.org", has a null host and reaches the error below.
			String hostname = Uri.parse(server).getHost();
			if (hostname != null)
			{
				// Clearing the flag restores the URL watcher's 1500 ms delay.
				activity.addressInvalid = false;
				activity.hideServerError();
				Log2.verbose("org.dmfs.caldav.autheticator.AuthenticatorActivity", "looking up host: " + hostname);
				HostLookupTask dns = new HostLookupTask(activity);
				dns.execute(hostname);
				return;
			}
		}

		activity.showServerError(activity.getString(StringResources.error_invalid_address));
		// Setting the flag makes WebCalUrlWatcher recheck 100 ms after the next edit instead of
		// 1500 ms.
		activity.addressInvalid = true;
	}
}

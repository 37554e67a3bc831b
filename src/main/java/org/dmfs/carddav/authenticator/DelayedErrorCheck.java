package org.dmfs.carddav.authenticator;

import android.net.Uri;
import android.text.TextUtils;

import org.dmfs.android.tools.HostLookupTask;
import org.dmfs.carddav.lib.R;


/**
 * Checks the server URL of the {@link AuthenticatorActivity}: an invalid URL shows an error, otherwise the host is looked up and the result goes
 * to {@link AuthenticatorActivity#onResolved(String, java.net.InetAddress)}.
 */
class DelayedErrorCheck implements Runnable
{
	final AuthenticatorActivity activity;


	DelayedErrorCheck(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void run()
	{
		String url = activity.getServerUrl();
		if (url == null)
		{
			activity.showServerError(activity.getString(R.string.dlg_invalid_address));
		}
		else if (!TextUtils.isEmpty(url))
		{
			new HostLookupTask(activity).execute(Uri.parse(url).getHost());
		}
	}
}

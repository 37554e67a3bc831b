/*
 * Retry button handler that replaces dialog 5 with dialog 1, adopts the previously untrusted
 * certificate as trusted, and restarts work for the activity's URL.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class AuthRetryClickListener implements DialogInterface.OnClickListener
{
	final OAuthAuthenticatorActivity activity;


	AuthRetryClickListener(OAuthAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.removeDialog(5);
		activity.showDialog(1);
		// This is set before either thread starts, so the retry already uses the accepted
		// certificate.
		activity.trustedCertificate = activity.untrustedCertificate;
		// If dialog 2 was pending, only the token check reruns; otherwise the account name is
		// cleared and a full login starts.
		if (activity.pendingDialog == 2)
		{
			activity.startTokenCheckThread(activity.url);
		}
		else
		{
			activity.accountName = null;
			activity.startLoginThread(activity.url);
		}
	}
}

/*
 * Accepting the certificate prompt adopts the untrusted certificate as the activity's
 * clientCertificate, decides whether host name verification stays on and then restarts
 * authentication.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;
import android.net.Uri;

import caldav.SslSocketFactory;

import javax.net.ssl.SSLException;

class PasswordQueryVerifyListener implements DialogInterface.OnClickListener
{

	private final PasswordQueryActivity activity;


	PasswordQueryVerifyListener(PasswordQueryActivity activity)
	{
		this.activity = activity;
	}


	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.getAccountManager();
		activity.clientCertificate = activity.untrustedCertificate;
		// Verification stays on unless the default verifier rejects the certificate for the server
		// URL's host. An SSLException then turns it off, and this must happen before
		// startAuthentication so the flag is final when authentication begins.
		activity.noHostnameVerification = false;
		try
		{
			SslSocketFactory.defaultVerifier.verify(Uri.parse(activity.serverUrl).getHost(), activity.clientCertificate);
		}
		catch (SSLException e)
		{
			activity.noHostnameVerification = true;
		}
		activity.startAuthentication();
	}
}

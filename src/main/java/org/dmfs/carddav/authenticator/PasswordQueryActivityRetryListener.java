/*
 * After the user accepts the offered certificate, adopts it as the activity's certificate, decides
 * how host names are handled and restarts authentication.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;
import android.net.Uri;

import javax.net.ssl.SSLException;

import caldav.SslSocketFactory;

/**
 * Retries the query with permission to use the added certificate.
 */
class PasswordQueryActivityRetryListener implements DialogInterface.OnClickListener
{
	final PasswordQueryActivity activity;


	PasswordQueryActivityRetryListener(PasswordQueryActivity passwordQueryActivity)
	{
		activity = passwordQueryActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();

		/* retry with trusted certificate now */
		activity.getAccountManager();
		activity.certificate = activity.untrustedCertificate;
		// The flag is reset before the check so a value left from an earlier certificate does not
		// carry over; a host mismatch sets it true again.
		activity.noHostnameVerification = false;

		/* check hostname verification */
		try
		{
			SslSocketFactory.defaultVerifier.verify(Uri.parse(activity.url).getHost(), activity.certificate);
		}
		catch (SSLException e)
		{
			activity.noHostnameVerification = true;
		}

		// Authentication restarts only after the certificate and flag are set, so the new attempt
		// uses both.
		activity.startAuthentication();
	}
}

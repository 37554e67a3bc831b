/*
 * On a dialog click, swaps dialog 5 for dialog 1 and adds the activity's server certificate to the
 * TrustStore, which is then saved. It records whether the certificate fails hostname verification
 * for the server URL's host. Finally it calls verifyServer again with the activity's serverUrl.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import caldav.SslSocketFactory;
import caldav.TrustStore;

class WebCalVerifyClickListener implements DialogInterface.OnClickListener
{
	final WebCalAuthenticatorActivity activity;


	WebCalVerifyClickListener(WebCalAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// replace the certificate dialog by the progress dialog
		activity.removeDialog(5);
		activity.showDialog(1);

		activity.clientCertificate = activity.serverCertificate;

		try
		{
			TrustStore trustStore = new TrustStore(activity);
			trustStore.addCertificate(activity.serverCertificate);
			trustStore.save();

			// check for hostname verification
			try
			{
				// The host comes from getServerUrl(), while the final verifyServer call uses the
				// serverUrl field.
				SslSocketFactory.defaultVerifier.verify(Uri.parse(activity.getServerUrl()).getHost(), activity.serverCertificate);
			}
			catch (SSLException e)
			{
				// An SSLException from the hostname check only sets this flag; setup then
				// continues to the server verification below.
				activity.noHostVerification = true;
			}
		}
		catch (KeyStoreException e)
		{
			// Trust store failures only print a stack trace, so verifyServer still runs even when
			// the certificate was not saved.
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Runs after every outcome of the trust store steps above.
		activity.verifyServer(activity.serverUrl);
	}
}

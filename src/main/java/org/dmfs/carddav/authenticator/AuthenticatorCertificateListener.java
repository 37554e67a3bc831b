/*
 * Handles the user's acceptance of an untrusted server certificate during setup. It swaps the
 * warning dialog for the progress dialog, stores the certificate in the trust store and decides
 * whether host names must be skipped. It then restarts verification with the saved server URL and
 * credentials.
 */
package org.dmfs.carddav.authenticator;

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

class AuthenticatorCertificateListener implements DialogInterface.OnClickListener
{
	final AuthenticatorActivity activity;


	AuthenticatorCertificateListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		/*
		 * we have the user's permission to add the new certificate, add it to the trust store and
		 * re-attempt the verification
		 */
		activity.removeDialog(5);
		activity.showDialog(1);

		// add optional certificate
		activity.trustedCertificate = activity.untrustedCertificate;

		try
		{
			activity.trustedCertificate = activity.untrustedCertificate;
			TrustStore trustStore = new TrustStore(activity);
			trustStore.addCertificate(activity.untrustedCertificate);
			trustStore.save();

			/* test hostname verification */
			try
			{
				String host = Uri.parse(activity.getServerUrl()).getHost();
				SslSocketFactory.defaultVerifier.verify(host, activity.untrustedCertificate);
				// The flag ends true if the certificate fails the host check or if discovery had
				// flagged a host mismatch, and false only when neither applies.
				activity.noHostnameVerification = activity.hostMismatch;
			}
			catch (SSLException e)
			{
				activity.noHostnameVerification = true;
			}
		}
		catch (KeyStoreException e)
		{
			// Trust store failures are only printed and verification restarts anyway;
			// noHostnameVerification then keeps its earlier value, since the host check was
			// skipped.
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

		activity.startVerification(activity.serverUrl, activity.username, activity.password);
	}
}

/*
 * Dialog button handler that accepts the activity's certificate. It saves the certificate to the
 * trust store and, below API 14, also stores it encoded on the account. When the certificate does
 * not match the URI's host, it marks the account instead of rejecting it. The activity finishes in
 * every case.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.Build;

import javax.net.ssl.SSLException;

import caldav.SslSocketFactory;
import caldav.TrustStore;

class AcceptCertificateConfirmListener implements DialogInterface.OnClickListener
{
	final AcceptCertificateActivity activity;


	AcceptCertificateConfirmListener(AcceptCertificateActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.removeDialog(1929);

		AccountManager manager = AccountManager.get(activity);
		try
		{
			/*
			 * add the certificate to the account trust store
			 */
			TrustStore trustStore = new TrustStore(activity);
			trustStore.addCertificate(activity.certificate);
			trustStore.save();
		}
		catch (Exception e)
		{
			// Trust store failures are only printed; the account data steps below still run and
			// the activity still finishes.
			e.printStackTrace();
		}

		/* below API 14 the certificate is also stored with the account */
		if (Build.VERSION.SDK_INT < 14)
		{
			String encodedCA = org.dmfs.utils.StringUtils.encodeCertificate(activity.certificate);
			manager.setUserData(activity.account, "CERT", encodedCA);
		}

		/*
		 * test hostname verification
		 */
		try
		{
			SslSocketFactory.defaultVerifier.verify(activity.uri.getHost(), activity.certificate);
		}
		catch (SSLException e)
		{
			// A mismatch does not undo the acceptance; the account only gets this flag set to
			// "true".
			manager.setUserData(activity.account, "no_hostname_verification", "true");
		}

		activity.finish();
	}
}

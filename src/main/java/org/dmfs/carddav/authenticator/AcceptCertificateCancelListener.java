/*
 * Dialog button handler that closes the certificate acceptance activity without storing anything,
 * so the offered certificate is not trusted.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class AcceptCertificateCancelListener implements DialogInterface.OnClickListener
{
	final AcceptCertificateActivity activity;


	AcceptCertificateCancelListener(AcceptCertificateActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}

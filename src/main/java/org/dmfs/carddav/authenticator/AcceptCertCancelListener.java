/*
 * Ends the certificate-acceptance activity when its dialog is cancelled, so backing out of the
 * prompt closes the whole screen.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class AcceptCertCancelListener implements DialogInterface.OnCancelListener
{
	final AcceptCertificateActivity activity;


	AcceptCertCancelListener(AcceptCertificateActivity activity)
	{
		this.activity = activity;
	}


	public void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}
}

/*
 * On click, clears the chosen certificate alias in the AuthenticatorActivity and shows the
 * no-certificate label on the select button. It also disables the remove button.
 */
package org.dmfs.carddav.authenticator;

import android.view.View;

import org.dmfs.carddav.lib.R;


/**
 * Drops the client certificate chosen in the {@link AuthenticatorActivity}.
 */
class RemoveCertListener implements View.OnClickListener
{
	final AuthenticatorActivity activity;


	RemoveCertListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(View v)
	{
		activity.certAlias = null;
		activity.selectCertButton.setText(R.string.ssl_client_certificate_none);
		activity.removeCertButton.setEnabled(false);
	}
}

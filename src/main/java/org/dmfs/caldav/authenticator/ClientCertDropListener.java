/*
 * Click handler for the remove-certificate button: it forgets the chosen client certificate alias,
 * resets the select button's label to the "none" text and disables the remove button.
 */
package org.dmfs.caldav.authenticator;

import android.view.View;
import android.widget.Button;

import app.sync.log.Log2;
import org.dmfs.caldav.lib.StringResources;
import org.dmfs.caldav.lib.ViewIds;

class ClientCertDropListener implements View.OnClickListener
{

	private final AuthenticatorActivity activity;


	ClientCertDropListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	public void onClick(View v)
	{
		Log2.debug("org.dmfs.caldav.autheticator.AuthenticatorActivity", "on drop");
		// A null alias means no client certificate is used.
		activity.certAlias = null;
		((Button) activity.findViewById(ViewIds.select_client_cert_button)).setText(StringResources.ssl_client_certificate_none);
		activity.removeCertButton.setEnabled(false);
	}
}

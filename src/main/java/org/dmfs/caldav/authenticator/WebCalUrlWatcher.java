/*
 * Keeps the WebCal form in step with the URL being typed. "https:" or "webcals:" ticks the SSL
 * box, and "http:" or "webcal:" unticks it and hides the client-certificate controls. Every edit
 * then reschedules the activity's urlCheckTask on its handler, and any other prefix leaves the
 * form untouched.
 */
package org.dmfs.caldav.authenticator;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;

import org.dmfs.caldav.lib.ViewIds;

class WebCalUrlWatcher implements TextWatcher
{

	private final WebCalAuthenticatorActivity activity;


	WebCalUrlWatcher(WebCalAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	public void afterTextChanged(Editable s)
	{
		// Read on every edit, so the certificate controls follow the state of the authenticate box
		// at the moment the URL changes.
		boolean useAuthentication = ((CheckBox) activity.findViewById(ViewIds.authenticate)).isChecked();
		String urlString = activity.serverEdit.getText().toString();
		if (urlString.startsWith("https:") || urlString.startsWith("webcals:"))
		{
			activity.sslCheckBox.setChecked(true);

			// The certificate controls are shown only when authentication is ticked and the
			// platform is not marked legacy; otherwise they are hidden even for secure URLs.
			activity.selectCertButton.setVisibility(WebCalAuthenticatorActivity.isLegacyPlatform || !useAuthentication ? View.GONE : View.VISIBLE);
			activity.findViewById(ViewIds.client_certificate_header).setVisibility(
				WebCalAuthenticatorActivity.isLegacyPlatform || !useAuthentication ? View.GONE : View.VISIBLE);
			activity.findViewById(ViewIds.remove_client_cert_button).setVisibility(
				WebCalAuthenticatorActivity.isLegacyPlatform || !useAuthentication ? View.GONE : View.VISIBLE);
		}
		else if (urlString.startsWith("http:") || urlString.startsWith("webcal:"))
		{
			activity.sslCheckBox.setChecked(false);
			activity.selectCertButton.setVisibility(View.GONE);
			activity.findViewById(ViewIds.client_certificate_header).setVisibility(View.GONE);
			activity.findViewById(ViewIds.remove_client_cert_button).setVisibility(View.GONE);
		}
		// The handler is both the post token and the removal token, so each edit cancels the check
		// queued by the previous one and only the latest stays pending.
		activity.handler.removeCallbacksAndMessages(activity.handler);
		// The check runs 1500 ms of uptime after the last edit, or 100 ms when
		// WebCalHostLookupRunnable last flagged the address as invalid.
		activity.handler.postAtTime(activity.urlCheckTask, activity.handler, SystemClock.uptimeMillis() + (activity.addressInvalid ? 100 : 1500));
	}


	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// nothing to do
	}


	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// nothing to do
	}

}

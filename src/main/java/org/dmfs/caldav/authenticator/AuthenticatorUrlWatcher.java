/*
 * Keeps the server form in step with the URL being typed: an "https:" prefix ticks the SSL box and
 * shows the client-certificate controls, unless the activity's clientCertUnsupported flag hides
 * them, while "http:" unticks the box and hides them. Any other prefix, including a partly typed
 * scheme, leaves the form as it is. Each edit then reschedules the activity's errorClearRunnable
 * on the activity's handler.
 */
package org.dmfs.caldav.authenticator;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import org.dmfs.caldav.lib.ViewIds;

class AuthenticatorUrlWatcher implements TextWatcher
{

	private final AuthenticatorActivity activity;


	AuthenticatorUrlWatcher(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	public void afterTextChanged(Editable s)
	{
		String urlString = activity.serverEdit.getText().toString();
		if (urlString.startsWith("https:"))
		{
			activity.sslCheckBox.setChecked(true);
			activity.selectCertButton.setVisibility(AuthenticatorActivity.clientCertUnsupported ? View.GONE : View.VISIBLE);
			activity.findViewById(ViewIds.client_certificate_header)
				.setVisibility(AuthenticatorActivity.clientCertUnsupported ? View.GONE : View.VISIBLE);
			activity.findViewById(ViewIds.remove_client_cert_button)
				.setVisibility(AuthenticatorActivity.clientCertUnsupported ? View.GONE : View.VISIBLE);
		}
		else if (urlString.startsWith("http:"))
		{
			activity.sslCheckBox.setChecked(false);
			activity.selectCertButton.setVisibility(View.GONE);
			activity.findViewById(ViewIds.client_certificate_header).setVisibility(View.GONE);
			activity.findViewById(ViewIds.remove_client_cert_button).setVisibility(View.GONE);
		}
		// Debounce: the runnable is posted with the handler itself as token, so removing that
		// token first cancels the check queued by the previous keystroke and only one stays
		// pending.
		activity.handler.removeCallbacksAndMessages(activity.handler);
		// Delays are milliseconds on the uptime clock, so a check runs 1500 ms after the last
		// edit. When loginInProgress is set, which HostLookupRunnable does after reporting an
		// invalid address, the check runs after 100 ms instead.
		activity.handler.postAtTime(activity.errorClearRunnable, activity.handler, SystemClock.uptimeMillis() + (activity.loginInProgress ? 100 : 1500));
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

package org.dmfs.carddav.authenticator;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;


/**
 * Follows the scheme of the server URL with the SSL check box of the {@link AuthenticatorActivity} and schedules the URL check again.
 */
class ServerTextWatcher implements TextWatcher
{
	final AuthenticatorActivity activity;


	ServerTextWatcher(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void afterTextChanged(Editable s)
	{
		String url = s.toString().trim();
		if (url.startsWith("https:") != activity.sslCheckBox.isChecked() && (url.startsWith("https:") || url.startsWith("http:")))
		{
			activity.sslCheckBox.setChecked(url.startsWith("https:"));
			activity.clickUseSsl(activity.sslCheckBox);
		}
		activity.handler.removeCallbacks(activity.errorCheck, activity.handler);
		activity.handler.postAtTime(activity.errorCheck, activity.handler, SystemClock.uptimeMillis() + 1500);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// nothing to do
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// nothing to do
	}
}

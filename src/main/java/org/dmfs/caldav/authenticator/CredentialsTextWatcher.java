package org.dmfs.caldav.authenticator;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;


/**
 * Enables the OK button of an {@link AuthenticatorActivity} while a username is entered.
 */
class CredentialsTextWatcher implements TextWatcher
{
	private final AuthenticatorActivity activity;


	CredentialsTextWatcher(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	public void afterTextChanged(Editable s)
	{
		activity.okButton.setEnabled(!TextUtils.isEmpty(activity.usernameEdit.getText().toString()));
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

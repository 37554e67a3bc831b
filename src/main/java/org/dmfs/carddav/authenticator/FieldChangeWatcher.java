package org.dmfs.carddav.authenticator;

import android.text.Editable;
import android.text.TextWatcher;


/**
 * Updates the OK button of the {@link AuthenticatorActivity} whenever the user edits a field.
 */
class FieldChangeWatcher implements TextWatcher
{
	final AuthenticatorActivity activity;


	FieldChangeWatcher(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void afterTextChanged(Editable s)
	{
		activity.updateOkButton();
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

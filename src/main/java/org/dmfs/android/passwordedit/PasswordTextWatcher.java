/*
 * Calls updateTypeface on the watched TogglePasswordEditText after each text change. The
 * before-change and on-change callbacks do nothing.
 */
package org.dmfs.android.passwordedit;

import android.text.Editable;
import android.text.TextWatcher;


/**
 * Updates the typeface of a {@link TogglePasswordEditText} when its text changes.
 */
final class PasswordTextWatcher implements TextWatcher
{
	private final TogglePasswordEditText editText;


	PasswordTextWatcher(TogglePasswordEditText editText)
	{
		this.editText = editText;
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}


	@Override
	public void afterTextChanged(Editable s)
	{
		// This runs after the edit has been applied, so the typeface follows the new text.
		editText.updateTypeface();
	}
}

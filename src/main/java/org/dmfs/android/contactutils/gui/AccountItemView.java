/*
 * A RelativeLayout list row that implements Checkable, so a ListView in a choice mode can mark it
 * checked. The state is kept in a field and mirrored onto the child CheckBox that has id
 * android.R.id.checkbox.
 */
package org.dmfs.android.contactutils.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class AccountItemView extends RelativeLayout implements Checkable
{

	boolean checked = false;
	CheckBox checkBox;


	public AccountItemView(Context context)
	{
		super(context);
	}


	public AccountItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public AccountItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	@Override
	public boolean isChecked()
	{
		return checked;
	}


	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The lookup can only succeed after inflation; setChecked depends on this CheckBox being
		// present in the row layout.
		checkBox = (CheckBox) findViewById(android.R.id.checkbox);
	}


	@Override
	public void setChecked(boolean checked)
	{
		if (isChecked() != checked)
		{
			this.checked = checked;
			this.checkBox.setChecked(checked);

			// Lets state-dependent backgrounds follow the new check state.
			refreshDrawableState();
		}
	}


	@Override
	public void toggle()
	{
		this.checked = !checked;
	}
}

/*
 * A Checkable list row that shows a contact's photo and name and mirrors its check state onto a
 * child CheckBox. The three child views are found by standard android.R ids once inflation
 * finishes, so the setters work only on an inflated row.
 */
package org.dmfs.android.contactutils.gui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.dmfs.carddav.lib.DrawableResources;

public class ContactItemView extends RelativeLayout implements Checkable
{

	boolean checked = false;

	private CheckBox checkBox;
	private ImageView imageView;
	private TextView nameView;


	public ContactItemView(Context context)
	{
		this(context, null, 0);
	}


	public ContactItemView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	public ContactItemView(Context context, AttributeSet attrs, int defStyle)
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

		checkBox = (CheckBox) findViewById(android.R.id.checkbox);
		imageView = (ImageView) findViewById(android.R.id.icon1);
		nameView = (TextView) findViewById(android.R.id.text1);
	}


	@Override
	public void setChecked(boolean checked)
	{
		if (checked != isChecked())
		{
			this.checked = checked;
			checkBox.setChecked(checked);
		}
	}


	public void setContactImageResource(String imageString)
	{
		// A null or empty string shows the default person drawable; anything else is parsed as a
		// URI and loaded by the ImageView.
		if (imageString != null && !imageString.equals(""))
		{
			Uri imageUri = Uri.parse(imageString);
			imageView.setImageURI(imageUri);
		}
		else
		{
			imageView.setImageResource(DrawableResources.social_person);
		}
	}


	public void setContactName(String name)
	{
		nameView.setText(name);
	}


	@Override
	public void toggle()
	{
		// Goes through setChecked so the CheckBox stays in step with the field.
		setChecked(!checked);
	}
}

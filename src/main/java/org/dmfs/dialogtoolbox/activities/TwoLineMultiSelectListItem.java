/*
 * A two-line list row that becomes checkable by passing its checked state to a child checkbox, so
 * a ListView in a choice mode can mark it. The checkbox is found in onFinishInflate, so the row
 * must be inflated from a layout that has a view with id android.R.id.checkbox before isChecked,
 * setChecked or toggle runs.
 */
package org.dmfs.dialogtoolbox.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TwoLineListItem;

import org.dmfs.carddav.lib.LayoutIds;

public class TwoLineMultiSelectListItem extends TwoLineListItem implements Checkable
{
    private CheckBox checkBox;


    public TwoLineMultiSelectListItem(Context context)
    {
        super(context);
    }


    public TwoLineMultiSelectListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public TwoLineMultiSelectListItem(Context context,
            AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * Returns the same checkbox row layout that MultiselectActivity inflates when a choice mode is
     * active.
     */
    public static int getResoucreId()
    {
        return LayoutIds.multiselect_activity_checkbox_item;
    }


    @Override
    public boolean isChecked()
    {
        return this.checkBox.isChecked();
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        this.checkBox = (CheckBox) this.findViewById(android.R.id.checkbox);
    }


    @Override
    public void setChecked(boolean checked)
    {
        this.checkBox.setChecked(checked);
    }


    @Override
    public void toggle()
    {
        this.checkBox.toggle();
    }

}

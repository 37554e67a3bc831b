package org.dmfs.android.passwordedit;

import android.text.InputType;
import android.view.GestureDetector;
import android.view.MotionEvent;


class PasswordToggleListener extends GestureDetector.SimpleOnGestureListener
{
    final TogglePasswordEditText view;


    /**
     * Create a new listener for the given view.
     */
    PasswordToggleListener(TogglePasswordEditText view)
    {
        this.view = view;
    }


    @Override
    public boolean onDown(MotionEvent e)
    {
        // Claiming the down event for the toggle area makes onTouchEvent return true. The EditText
        // then never handles that touch.
        return e.getRawX() >= this.view.getRight() - this.view.getTotalPaddingRight() || super.onDown(e);
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // getTotalPaddingRight includes the right compound drawable, so this area covers the
        // toggle icon.
        if (e.getRawX() >= this.view.getRight() - this.view.getTotalPaddingRight())
        {
            // store selection range
            int start = this.view.getSelectionStart();
            int end = this.view.getSelectionEnd();

            // toggle password visibility: the password bit, which the view's icon and typeface
            // read, flips together with the no-suggestions flag, so plain text is not learned
            this.view.setInputType(this.view.getInputType() ^ (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));

            // restore selection range
            this.view.setSelection(start, end);

            // Both updates read getInputType, so they must come after setInputType.
            this.view.updateToggleIcon();
            this.view.updateTypeface();

            return true;
        }

        return false;
    }


}

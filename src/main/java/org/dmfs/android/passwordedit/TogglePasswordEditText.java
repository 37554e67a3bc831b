/*
 * Extends AppCompatEditText with a trailing icon that flips the password input-type bit when
 * tapped. Setup happens only in onFinishInflate, and only when the inflated input type already has
 * TYPE_TEXT_VARIATION_PASSWORD set. There it loads and tints both icons, registers a
 * PasswordTextWatcher and builds the gesture detector that routes touches to
 * PasswordToggleListener. That listener changes the input type, then calls updateToggleIcon and
 * updateTypeface, which onFinishInflate also calls to set the initial state.
 */
package org.dmfs.android.passwordedit;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GestureDetectorCompat;


/**
 * An EditText that displays a password toggle drawable in it's compound drawable.
 */
public final class TogglePasswordEditText extends androidx.appcompat.widget.AppCompatEditText
{
    private Drawable plaintextIcon;
    private Drawable dotsIcon;
    private GestureDetectorCompat gestureDetector;


    public TogglePasswordEditText(Context context)
    {
        super(context);
    }


    public TogglePasswordEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * Returns true when the password variation bit is clear, the state reached after
     * PasswordToggleListener XORs the bit away; updateToggleIcon then shows dotsIcon.
     */
    private boolean isPasswordHidden()
    {
        return (getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0;
    }


    private void useDefaultTypeface()
    {
        if (!Typeface.DEFAULT.equals(getTypeface()))
        {
            setTypeface(Typeface.DEFAULT);
        }
    }


    private void useMonospaceTypeface()
    {
        if (!Typeface.MONOSPACE.equals(getTypeface()))
        {
            setTypeface(Typeface.MONOSPACE);
        }
    }


    /**
     * Example: with the bit set and text "abc" the result is MONOSPACE; with the bit clear, or
     * with empty text under any input type, it is DEFAULT. The helpers skip setTypeface when the
     * face already matches.
     */
    final void updateTypeface()
    {
        if (isPasswordHidden() || getText().length() == 0)
        {
            useDefaultTypeface();
        }
        else{
            useMonospaceTypeface();
        }
    }


    final void updateToggleIcon()
    {
        // always reset the left, top right and bottom icons
        setCompoundDrawablesWithIntrinsicBounds(null, null, isPasswordHidden() ? dotsIcon : plaintextIcon, null);
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // check if this is a password field to begin with
        if ((getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0)
        {
            return;
        }

        plaintextIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), DrawableIds.password_ic_show_plaintext)).mutate();
        dotsIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), DrawableIds.password_ic_show_dots)).mutate();

        // apply tinting to the icons
        DrawableCompat.setTint(plaintextIcon, getCurrentTextColor());
        DrawableCompat.setTint(dotsIcon, getCurrentTextColor());

        // register callbacks
        addTextChangedListener(new PasswordTextWatcher(this));
        gestureDetector = new GestureDetectorCompat(getContext(), new PasswordToggleListener(this));

        // set initial state
        updateToggleIcon();
        updateTypeface();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // gestureDetector stays null for views built in code or inflated without the password bit,
        // so their touches go only to the normal EditText handling.
        return (gestureDetector != null && gestureDetector.onTouchEvent(event)) || super.onTouchEvent(event);
    }
}

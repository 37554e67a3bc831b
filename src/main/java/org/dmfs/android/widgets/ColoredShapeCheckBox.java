/*
 * A check box whose button is a colored GradientDrawable with a check-mark layered on top, and the
 * check-mark is chosen by how bright the fill color is. Colors come either from one int set
 * through setColor or from a ColorStateList, which loadAttributes reads from XML or code sets
 * directly. Setting a fixed color clears the list. Every change goes through updateColor, which
 * rebuilds the button drawable. drawableStateChanged resolves the list again on each state change,
 * so states such as pressed or checked can recolor the shape.
 */
package org.dmfs.android.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import org.dmfs.tasks.DrawableIds;
import org.dmfs.tasks.StyleableIds;

public class ColoredShapeCheckBox extends AppCompatCheckBox {

    /**
     * Last color applied to the shape; drawableStateChanged compares against it to skip rebuilding
     * when the state color has not changed.
     */
    private int color;
    /**
     * When non-null, the shape color follows the view's drawable state; null means a fixed color.
     */
    private ColorStateList colorStateList;
    private GradientDrawable shape;
    private Drawable lightCheckmark;
    private Drawable darkCheckmark;

	public ColoredShapeCheckBox(Context context) {
		super(context);

        Resources resources = context.getResources();
        shape = (GradientDrawable) resources.getDrawable(DrawableIds.oval_shape);
        lightCheckmark = resources.getDrawable(DrawableIds.org_dmfs_colorshape_checkbox_selector_dark);
        darkCheckmark = resources.getDrawable(DrawableIds.org_dmfs_colorshape_checkbox_selector_light);
        // Without attributes the box starts with the fixed color 0xffffff and no state list.
        setColor(0xffffff);
    }

	public ColoredShapeCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
        // colorStateList is still null while the super constructor runs, so drawableStateChanged
        // calls made there do nothing until this assigns the list.
        loadAttributes(attrs);
	}

	public ColoredShapeCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        loadAttributes(attrs);
	}

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#drawableStateChanged()
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (colorStateList != null)
        {
            // States the list doesn't cover fall back to the current color, so the comparison
            // below is false and nothing is rebuilt.
            int color = colorStateList.getColorForState(getDrawableState(), this.color);
            if (color != this.color)
            {
                updateColor(color);
            }
        }
    }


    private void updateColor(int color)
    {
        this.color = color;

        // pick check-mark by brightness
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // The weights 3, 4 and 1 sum to 8, so shifting by 3 keeps the result in 0..255; white
        // gives 2040>>3=255 and pure red gives 765>>3=95.
        int brightness = (3 * r + 4 * g + b) >> 3;
        shape = (GradientDrawable) shape.mutate();
        shape.setColor(color);

        // The shape is the lower layer and the check-mark sits on top. The mutated shape instance,
        // owned by this box alone, is recolored in place.
        LayerDrawable drawable = new LayerDrawable(new Drawable[] { shape, brightness > 0xbe ? darkCheckmark : lightCheckmark });
        setButtonDrawable(drawable);
    }


    private void loadAttributes(AttributeSet attrs)
    {
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.ColoredShapeCheckBox);

        Resources resources = getResources();

        Drawable s = a.getDrawable(StyleableIds.ColoredShapeCheckBox_backgroundShape);
        // A missing attribute, or any drawable that isn't a GradientDrawable, falls back to the
        // oval shape, so the cast cannot fail here.
        shape = (GradientDrawable) (s instanceof GradientDrawable ? s : resources.getDrawable(DrawableIds.oval_shape));

        Drawable m = a.getDrawable(StyleableIds.ColoredShapeCheckBox_darkCheckmark);
        darkCheckmark = m == null ? resources.getDrawable(DrawableIds.org_dmfs_colorshape_checkbox_selector_light) : m;

        m = a.getDrawable(StyleableIds.ColoredShapeCheckBox_lightCheckmark);
        if (m != null)
        {
            lightCheckmark = m;
        }
        else
        {
            lightCheckmark = resources.getDrawable(DrawableIds.org_dmfs_colorshape_checkbox_selector_dark);
        }

        // A missing shapeColor yields a null list, which setColorStateList turns into the fixed
        // color 0xffffff.
        setColorStateList(a.getColorStateList(StyleableIds.ColoredShapeCheckBox_shapeColor));

        a.recycle();
    }

    public void setColor(int color)
    {
        // The list is cleared first so drawableStateChanged cannot override the fixed color.
        colorStateList = null;
        updateColor(color);
    }


    public void setColorStateList(int colorStateList)
    {
        setColorStateList(getResources().getColorStateList(colorStateList));
    }


    public void setColorStateList(ColorStateList colorStateList)
    {
        this.colorStateList = colorStateList;
        // The color for the current state is applied at once rather than on the next state change;
        // 0xffffff covers a null list and states the list doesn't match.
        updateColor(colorStateList != null ? colorStateList.getColorForState(getDrawableState(), 0xffffff) : 0xffffff);
    }

}

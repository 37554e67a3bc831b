/*
 * A check box that draws a colored GradientDrawable with rounded corners under a check-mark, and
 * picks the check-mark by the brightness of the fill color. The current color is kept as a
 * ColorValue. Each change, whether from setColor, setColorStateList or a drawable state change,
 * goes through updateColor, which recolors the shape and installs a new LayerDrawable as the
 * button. Both check-mark fields are loaded from the same selector resource, so both branches of
 * the brightness test show that selector.
 */
package org.dmfs.android.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import org.dmfs.android.authorityservices.utils.ColorValue;

public class LegacyColoredShapeCheckBox extends CheckBox {

    /**
     * Null until updateColor first runs; drawableStateChanged reads it only while colorStateList
     * is set, and setColorStateList calls updateColor right after setting the list.
     */
    private ColorValue color;
    private ColorStateList colorStateList;
    private GradientDrawable shape;
    private Drawable lightCheckmark;
    private Drawable darkCheckmark;

    public LegacyColoredShapeCheckBox(Context context) {
        super(context);

        Resources resources = context.getResources();
        shape = (GradientDrawable) resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.rect_shape_corners);
        lightCheckmark = resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.org_dmfs_colorshape_checkbox_white_shape_selector);
        darkCheckmark = resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.org_dmfs_colorshape_checkbox_white_shape_selector);
        setColor(0xffffff);
    }

    public LegacyColoredShapeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // loadAttributes has an empty body, so the shape and check-marks come only from the fixed
        // resources below.
        loadAttributes(attrs);

        Resources resources = context.getResources();
        shape = (GradientDrawable) resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.rect_shape_corners);
        lightCheckmark = resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.org_dmfs_colorshape_checkbox_white_shape_selector);
        darkCheckmark = resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.org_dmfs_colorshape_checkbox_white_shape_selector);
    }

    public LegacyColoredShapeCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(attrs);

        Resources resources = context.getResources();
        shape = (GradientDrawable) resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.rect_shape_corners);
        lightCheckmark = resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.org_dmfs_colorshape_checkbox_white_shape_selector);
        darkCheckmark = resources.getDrawable(org.dmfs.carddav.lib.DrawableResources.org_dmfs_colorshape_checkbox_white_shape_selector);
    }

    /**
     * (non-Javadoc)<br>
     * <br>
     *
     * @see android.view.View#drawableStateChanged()
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (colorStateList != null) {
            // The current color is the default, so states missing from the list leave the button
            // untouched.
            int color = colorStateList.getColorForState(getDrawableState(), this.color.value());
            if (color != this.color.value()) {
                updateColor(color);
            }
        }
    }

    private void updateColor(int colorValue) {
        // Stored before the drawable is rebuilt, so the kept color already matches the one being
        // drawn.
        this.color = new ColorValue(colorValue);

        // pick check-mark by brightness
        int color = this.color.value();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // The weights 3, 4 and 1 sum to 8, so >>3 keeps brightness within 0..255; mid-gray
        // 0x808080 gives (384+512+128)>>3=128, which is below the 0xbe threshold, so
        // lightCheckmark is used.
        int brightness = (3 * r + 4 * g + b) >> 3;
        // Recolors the shape in place; each call reuses this same instance as the lower layer.
        shape.setColor(color);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shape, brightness > 0xbe ? darkCheckmark : lightCheckmark});
        setButtonDrawable(drawable);
    }

    private void loadAttributes(AttributeSet attrs) {
    }

    public void setColor(int color) {
        // Dropping the list keeps state changes from replacing the fixed color.
        colorStateList = null;
        updateColor(color);
    }

    public void setColorStateList(int colorStateList) {
        setColorStateList(getResources().getColorStateList(colorStateList));
    }

    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        // Applies the state color at once; 0xffffff covers a null list and states the list doesn't
        // match.
        updateColor(colorStateList != null ? colorStateList.getColorForState(getDrawableState(), 0xffffff) : 0xffffff);
    }

}

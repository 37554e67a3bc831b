/*
 * Re-exports the ColoredShapeCheckBox styleable array and its four attribute indexes from
 * R.styleable as plain constants.
 */
package org.dmfs.tasks;

/**
 * Styleable resource ids, as aliases of the generated R.styleable values.
 */
public final class StyleableIds
{

    /**
     * The index constants below point into this array when reading a TypedArray.
     */
    public final static int[] ColoredShapeCheckBox = R.styleable.ColoredShapeCheckBox;
    public final static int ColoredShapeCheckBox_backgroundShape = R.styleable.ColoredShapeCheckBox_backgroundShape;
    public final static int ColoredShapeCheckBox_darkCheckmark = R.styleable.ColoredShapeCheckBox_darkCheckmark;
    public final static int ColoredShapeCheckBox_lightCheckmark = R.styleable.ColoredShapeCheckBox_lightCheckmark;
    public final static int ColoredShapeCheckBox_shapeColor = R.styleable.ColoredShapeCheckBox_shapeColor;
}

/*
 * Converts colour text to an int with alpha in the top byte and red, green and blue below it, and
 * converts it back. parse drops an optional '#' and reads the rest as hex. writeFields emits
 * '#RRGGBBAA', and writeAttributes tags every written colour as symbolic-color 'custom'.
 */
package h.a.d.color;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

final class HexColorConverter extends SerializerBase<Integer> {


    @Override
    public Integer parse(
            final ColumnKeys<Integer> columnKey,
            final Integer nil,
            final String val,
            final ConfigBase session) {
        if (val == null) {
            return null;
        }
        // Stays null if parsing throws, since the catch leaves it unassigned.
        Integer color = null;
        final String colorHex;
        if (val.startsWith("#")) {
            colorHex = val.substring(1);
        } else {
            colorHex = val;
        }
        try {
            final int hexLen = colorHex.length();
            // The text is parsed as a long and then narrowed, so eight digits above 7FFFFFFF still
            // fit in an int.
            color = (int) Long.parseLong(colorHex, 16);
            // With more than six digits, the last two are dropped and alpha is forced to FF, so
            // '#11223344' gives 0xFF112233. Exactly six digits get alpha FF, and 1, 2, 4 or 5
            // digits get no alpha added.
            if (hexLen > 6) {
                // color has alpha as 2 hexadecimal digits
                color = 0xFF000000 | (color >> 8 & 0x00FFFFFF);
            } else if (hexLen == 6) {
                color |= 0xFF000000;
            } else if (hexLen == 3) {
                // color only has hex triplets
                final int R = (color >> 8) & 15;
                final int G = (color) & 0xF0;
                final int B = (color) & 15;
                // Each nibble is doubled. For '#ABC', R=0xA, G=0xB0 and B=0xC give 0xAABBCC, and
                // then 0xFFAABBCC.
                final int rgb = ((R | (R << 4)) << 16) | ((G | (G >> 4)) << 8) | ((B | (B << 4)));
                color = 0xFF000000 | rgb;
            }

        } catch (final NumberFormatException e) {
        }
        return color;
    }

    @Override
    public void writeAttributes(
            ColumnKeys<Integer> columnKey,
            Integer val,
            AttributeSerializer w,
            SerializerContext ns)
            throws SerializationException {
        w.writeAttribute(ColorProperties.symbolicColorName, "custom", ns);
    }

    @Override
    public void writeFields(
            ColumnKeys<Integer> columnKey,
            Integer val,
            ElementSerializer element,
            SerializerContext ns)
            throws SerializationException {
        if (val == null) {
            return;
        }

        int intVal = val.intValue();
        // The shift sign-extends, so only its low byte is kept. 0xFF112233 becomes 0x112233FF.
        int rgba = intVal >> 24;
        // align rgb on left, alpha on right
        rgba = ((rgba & 0x00ff) | (intVal << 8));
        String hexColor = Integer.toHexString(rgba);
        // Pads to eight lower-case digits. 0xFF001122 gives '1122ff', which is written as
        // '#001122ff'.
        hexColor = "#" + "0000000".substring(hexColor.length() - 1) + hexColor;
        element.writeText(hexColor, ns);
    }

};

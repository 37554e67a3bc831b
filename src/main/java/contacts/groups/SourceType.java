/*
 * Converts a single SOURCE string: parsing returns the element's text unchanged and writing emits
 * the string as text content, so a value round-trips as it is.
 */
package contacts.groups;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter;
import xml.serial.SerializerContext;

class SourceType extends SerializerBase {
    public String selectValue(ColumnKeys<String> columnKeys, String str, String str2, ConfigBase configBase) {
        return str2;
    }

    @Override
    public Object parse(ColumnKeys columnKeys, Object obj, String str, ConfigBase configBase) {
        // The result of selectValue equals str, which is returned directly; any earlier value
        // passed as obj is replaced by the new text.
        selectValue(columnKeys, (String) obj, str, configBase);
        return str;
    }

    public void visitSource(ColumnKeys<String> columnKeys, String str, SerializationWriter.ElementSerializer elementSerializer, SerializerContext serializerContext) throws SerializationException {
        elementSerializer.writeText(str, serializerContext);
    }

    @Override
    public void writeFields(ColumnKeys columnKeys, Object obj, SerializationWriter.ElementSerializer elementSerializer, SerializerContext serializerContext) throws SerializationException {
        visitSource(columnKeys, (String) obj, elementSerializer, serializerContext);
    }
}

package app.dav.props;

import caldav.ContentType;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializerContext;
import xml.serial.SerializationWriter.ElementSerializer;

/**
 * Converts between the getcontenttype text and a ContentType. Parsing always builds a new ContentType
 * from the raw string and ignores any previous value.
 */
final class ContentTypeHandler extends SerializerBase<ContentType> {

    @Override
    public ContentType parse(
            final ColumnKeys<ContentType> propertyKeys,
            final ContentType value,
            final String s,
            final ConfigBase config) {
        return new ContentType(s);
    }

    @Override
    public void writeFields(
            final ColumnKeys<ContentType> propertyKeys,
            final ContentType value,
            final ElementSerializer propertyContainer,
            final SerializerContext context) throws SerializationException {
        // A null media type writes nothing, so an unset content type adds no output.
        if (value != null) {
            propertyContainer.writeText(value.toString(), context);
        }
    }

}

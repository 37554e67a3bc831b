package app.dav.props;

import app.http.MediaType;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializerContext;
import xml.serial.SerializationWriter.ElementSerializer;

/**
 * Converts between the getcontenttype text and a MediaType. Parsing always builds a new MediaType
 * from the raw string and ignores any previous value.
 */
final class ContentTypeHandler extends SerializerBase<MediaType> {

    @Override
    public MediaType parse(
            final ColumnKeys<MediaType> propertyKeys,
            final MediaType value,
            final String s,
            final ConfigBase config) {
        return new MediaType(s);
    }

    @Override
    public void writeFields(
            final ColumnKeys<MediaType> propertyKeys,
            final MediaType value,
            final ElementSerializer propertyContainer,
            final SerializerContext context) throws SerializationException {
        // A null media type writes nothing, so an unset content type adds no output.
        if (value != null) {
            propertyContainer.registerPrefix(value.toString(), context);
        }
    }

}

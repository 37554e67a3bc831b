package app.dav.props;

import app.http.MediaType;
import app.xml.ColumnKeys;
import app.xml.handlers.SimpleValueHandler;
import app.xml.parse.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializerContext;
import app.xml.serialize.XmlSerializer.ElementSerializer;

/**
 * Converts between the getcontenttype text and a MediaType. Parsing always builds a new MediaType
 * from the raw string and ignores any previous value.
 */
final class ContentTypeHandler extends SimpleValueHandler<MediaType> {

    @Override
    public MediaType parseValue(
            final ColumnKeys<MediaType> propertyKeys,
            final MediaType value,
            final String s,
            final ConfigBase config) {
        return new MediaType(s);
    }

    @Override
    public void writeProperties(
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

/*
 * Writes an ExtendedResourceType as one propfind-style element followed by its component filter.
 */
package h.a.d.calendar;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.dav.props.DavProperties;
import app.caldav.filter.CompFilter;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

import java.util.Map;

final class ExtendedResourceTypeSerializer extends SerializerBase<ExtendedResourceType> {

    @Override
    public void writeFields(
            final ColumnKeys<ExtendedResourceType> columnKey,
            final ExtendedResourceType dval,
            final ElementSerializer writer,
            final SerializerContext ns)
            throws SerializationException {

        final ColumnKeys propfind;
        final Map property;

        // principal takes precedence. A principal writes propnameProp, a non-principal collection
        // writes allpropProp, both without a map, and otherwise propProp carries the stored
        // properties. For example, principal=true with collection=true gives propnameProp.
        if (dval.principal) {
            property = null;
            propfind = DavProperties.propnameProp;
        } else if (dval.collection) {
            property = null;
            propfind = DavProperties.allpropProp;
        } else {
            propfind = DavProperties.propProp;
            property = dval.properties;
        }
        writer.serializeElement(propfind, property, ns);

        // Always written second, after the element chosen above, with members passed as it stands.
        writer.serializeElement(CompFilter.compFilterProperty, dval.members, ns);
    }

}

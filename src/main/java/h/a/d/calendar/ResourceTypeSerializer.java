/*
 * Writes a ResourceType as one propfind-style element, followed by an href element for each member
 * URI in list order.
 */
package h.a.d.calendar;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.dav.props.DavProperties;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

import java.net.URI;
import java.util.Map;

final class ResourceTypeSerializer extends SerializerBase<ResourceType> {

    @Override
    public void writeFields(
            final ColumnKeys<ResourceType> columnKey,
            final ResourceType dval,
            final ElementSerializer writer,
            final SerializerContext ns)
            throws SerializationException {

        final ColumnKeys propfind;
        final Map property;

        // principal takes precedence. A principal gives propnameProp and otherwise a collection
        // gives allpropProp, both with no map. Only a resource that is neither writes propProp
        // with its properties.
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

        // An empty list writes no href elements.
        for (final URI uri : dval.memberUris) {
            writer.serializeElement(DavProperties.hrefProp, uri, ns);
        }
    }
}

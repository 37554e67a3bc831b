/*
 * Builds and writes PropertyMap objects for a DAV:set element. obtain yields a fresh or cleared
 * holder, applyValue merges each set-property value into it, and writeFields emits the collected
 * properties under setProp. The untyped overrides cast their arguments and delegate to the typed
 * create, mergeProperty and writeMap.
 */
package h.a.d.calendar;

import app.dav.props.DavProperties;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

import java.util.Map;

final class PropertyMapSerializer extends SerializerBase {

    /**
     * Clears a given instance for reuse, or creates one when it is null.
     */
    public PropertyMap create(
            final ColumnKeys<PropertyMap> columnKey,
            PropertyMap instance,
            final ConfigBase ctx) {
        if (instance != null) {
            instance.reset();
        } else {
            instance = new PropertyMap();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <V> PropertyMap mergeProperty(
            final ColumnKeys<PropertyMap> columnKey,
            final PropertyMap instance,
            final ColumnKeys<V> propKey,
            final V value,
            final ConfigBase ctx) {

        // Values under any other key are ignored.
        if (propKey == DavProperties.setProp) {
            final Map<ColumnKeys<?>, Object> valueMap = (Map<ColumnKeys<?>, Object>) value;

            // set properties
            if (instance.properties == null) {
                // The first map is adopted by reference, so later merges write into the very map
                // that was passed in here.
                instance.properties = valueMap;
            } else {
                // Later maps are merged in, replacing values for keys already present, and each of
                // them is also recorded on the context. The first map is not recorded.
                instance.properties.putAll(valueMap);
                ctx.recordValue(DavProperties.setProp, valueMap);
            }
        }
        return instance;
    }

    // Untyped entry point; delegates to the typed method above.
    @Override
    public Object applyValue(
            final ColumnKeys columnKey,
            final Object instance,
            final ColumnKeys propKey,
            final Object value,
            final ConfigBase ctx) {
        final PropertyMap map = (PropertyMap) instance;
        mergeProperty(columnKey, map, propKey, value, ctx);
        return map;
    }

    public void writeMap(
            final ColumnKeys<PropertyMap> columnKey,
            final PropertyMap instance,
            final ElementSerializer writer,
            final SerializerContext ns)
            throws SerializationException {
        // A null or empty map writes nothing, so an instance with no properties produces no
        // setProp element.
        if (instance.properties != null && instance.properties.size() > 0) {
            writer.serializeElement(DavProperties.setProp, instance.properties, ns);
        }
    }

    @Override
    public void writeFields(
            final ColumnKeys columnKey,
            final Object instance,
            final ElementSerializer writer,
            final SerializerContext ns)
            throws SerializationException {
        writeMap(columnKey, (PropertyMap) instance, writer, ns);
    }

    @Override
    public Object obtain(
            final ColumnKeys columnKey,
            final Object instance,
            final ConfigBase ctx) {
        return create(columnKey, (PropertyMap) instance, ctx);
    }
}

/*
 * Converts the KNOWN_SOURCES value, a list of strings, to and from a sequence of SOURCE child
 * elements. When reading, obtain starts an empty ArrayList and applyValue appends each child value
 * read under the SOURCE key. When writing, writeFields emits one SOURCE element per string.
 */
package contacts.groups;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter;
import xml.serial.SerializerContext;

import java.util.ArrayList;

class KnownSourcesType extends SerializerBase {
    public Iterable<String> newSources(ColumnKeys<Iterable<String>> columnKeys, Iterable<String> iterable, ConfigBase configBase) {
        return new ArrayList<>();
    }

    public <V> Iterable<String> collectValue(ColumnKeys<Iterable<String>> columnKeys, Iterable<String> iterable, ColumnKeys<V> columnKeys2, V v, ConfigBase configBase) {
        // Keys are compared by identity, so only the exact SOURCE instance adds a value and other
        // child keys are ignored; the cast relies on the list coming from newSources.
        if (columnKeys2 == ContactSourceStoreProcedure.SOURCE) {
            ((ArrayList) iterable).add(v.toString());
        }
        return iterable;
    }

    @Override
    public Object obtain(ColumnKeys columnKeys, Object obj, ConfigBase configBase) {
        return newSources(columnKeys, (Iterable) obj, configBase);
    }

    @Override
    public Object applyValue(ColumnKeys columnKeys, Object obj, ColumnKeys columnKeys2, Object obj2, ConfigBase configBase) {
        return collectValue(columnKeys, (Iterable) obj, columnKeys2, obj2, configBase);
    }

    public void visitSources(ColumnKeys<Iterable<String>> columnKeys, Iterable<String> iterable, SerializationWriter.ElementSerializer elementSerializer, SerializerContext serializerContext) throws SerializationException {
        // Elements are written in the list's iteration order, one per string.
        for (String str : iterable) {
            elementSerializer.serializeElement(ContactSourceStoreProcedure.SOURCE, str, serializerContext);
        }
    }

    @Override
    public void writeFields(ColumnKeys columnKeys, Object obj, SerializationWriter.ElementSerializer elementSerializer, SerializerContext serializerContext) throws SerializationException {
        visitSources(columnKeys, (Iterable) obj, elementSerializer, serializerContext);
    }
}

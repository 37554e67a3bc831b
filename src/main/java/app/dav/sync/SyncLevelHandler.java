/*
 * Reads and writes a sync-level element as the text form of a SyncLevel. Parse ignores the
 * previous value and builds the result from the string alone.
 */
package app.dav.sync;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import app.client.xml.parser.ProviderParseException;
import xml.serial.SerializationException;
import xml.serial.SerializerContext;
import xml.serial.SerializationWriter.ElementSerializer;

/**
 * Property handler for WebDAV Collection Syncronization levels.
 * 
 */
final class SyncLevelHandler extends SerializerBase<SyncLevel> {
    
    @Override
    public SyncLevel parse(
            final ColumnKeys<SyncLevel> propertyKeys,
            final SyncLevel level,
            final String string,
            final ConfigBase config) {
        try {
            try {
                return SyncLevel.fromString(string);
            } catch (final IllegalArgumentException e) {
                // An unrecognized string becomes a ProviderParseException that names the bad text
                // and keeps the original exception as its cause.
                throw new ProviderParseException(
                        "invalid sync-level value " + string, e);
            }
        } catch (final Throwable thrown) {
            // Any throwable, including the wrapped one, is rethrown unchanged through sneakyThrow,
            // which lets parse raise it without a throws clause.
            throw sneakyThrow(thrown);
        }
    }
    
    @Override
    public void writeFields(
            final ColumnKeys<SyncLevel> propertyKeys,
            final SyncLevel level,
            final ElementSerializer propertyContainer,
            final SerializerContext context) throws SerializationException {
        // Expects a non-null level; the written text is whatever toString returns.
        propertyContainer.writeText(level.toString(), context);
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            final Throwable thrown) throws T {
        throw (T) thrown;
    }

}

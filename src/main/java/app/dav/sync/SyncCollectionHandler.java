/*
 * Maps the child elements of a sync-collection request onto a SyncCollectionRequest and writes
 * them back out. Parsing calls applyValue once per child key. Writing emits sync-token,
 * sync-level, an optional limit, then prop, in that order. The raw-typed overrides only cast and
 * forward to the typed methods.
 */
package app.dav.sync;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializerContext;
import xml.serial.SerializationWriter.ElementSerializer;

import java.util.Map;

/**
 * {@link SyncCollectionRequest} handler.
 * 
 */
final class SyncCollectionHandler extends SerializerBase {

    /**
     * Matches keys by identity, so only the exact constants from SyncProperties, DavProperties and
     * ResultLimitProperties are stored. Any other key leaves the bean unchanged.
     */
    public <V> SyncCollectionRequest applyValue(
            final ColumnKeys<SyncCollectionRequest> propertyKeys,
            final SyncCollectionRequest objectInstance,
            final ColumnKeys<V> key,
            final V value,
            final ConfigBase config) {
        if (key == app.dav.sync.SyncProperties.syncTokenProp) {
            objectInstance.token = (String) value;
        } else if (key == app.dav.sync.SyncProperties.syncLevelProp) {
            objectInstance.level = (SyncLevel) value;
        } else if (key == app.dav.props.DavProperties.propProp) {
            // The prop map goes into the properties field inherited from DavBean, while the limit
            // map in the next branch goes into props.
            objectInstance.properties = (Map<ColumnKeys<?>, Object>) value;
        } else if (key == app.dav.query.ResultLimitProperties.limitProp) {
            objectInstance.props = (Map<ColumnKeys<?>, Object>) value;
        }
        return objectInstance;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Object applyValue(
            final ColumnKeys propertyKeys,
            final Object objectInstance,
            final ColumnKeys key,
            final Object value,
            final ConfigBase config) {
        final SyncCollectionRequest bean = (SyncCollectionRequest) objectInstance;
        applyValue(
                propertyKeys, bean, key, value, config);
        return bean;
    }
    
    public void writeFields(
            final ColumnKeys<SyncCollectionRequest> keys,
            final SyncCollectionRequest object,
            final ElementSerializer propertyContainer,
            final SerializerContext context) throws SerializationException {
        propertyContainer.serializeElement(
                app.dav.sync.SyncProperties.syncTokenProp,
                object.token,
                context);
        propertyContainer.serializeElement(
                app.dav.sync.SyncProperties.syncLevelProp,
                object.level,
                context);
        
        // The limit element is written only for a non-null, non-empty map. For example, a fresh
        // request, whose props is null, produces just sync-token, sync-level and prop.
        if (object.props != null && object.props.size() > 0) {
            propertyContainer.serializeElement(
                    app.dav.query.ResultLimitProperties.limitProp,
                    object.props,
                    context);
        }
        
        propertyContainer.serializeElement(
                app.dav.props.DavProperties.propProp,
                object.properties,
                context);
    }
    
    @Override
    public void writeFields(
            final ColumnKeys propertyKeys,
            final Object objectInstance,
            final ElementSerializer propertyContainer,
            final SerializerContext context) throws SerializationException {
        // The cast throws ClassCastException if the serializer is handed anything but a
        // SyncCollectionRequest.
        final SyncCollectionRequest object =
            (SyncCollectionRequest) objectInstance;
        writeFields(propertyKeys, object, propertyContainer, context);
    }
    
}

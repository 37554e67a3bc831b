/*
 * Parses and writes the set and remove children of a property update. obtain reuses a reset
 * container, and applyValue collects set maps into properties and remove maps into
 * removedProperties. writeFields emits each group only when it is non-empty.
 */
package app.dav.props;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

import java.util.Map;

final class PropertyContainerHandler extends SerializerBase<PropertyContainer>{

	public PropertyContainer obtain(ColumnKeys<PropertyContainer> key, PropertyContainer intermediate, ConfigBase config){
		if(intermediate != null){
			intermediate.reset();
			return intermediate;
		}else{
			return new PropertyContainer();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> PropertyContainer applyValue(ColumnKeys<PropertyContainer> key, PropertyContainer intermediate, ColumnKeys<V> column, V value, ConfigBase config){
		if(column == DavProperties.setProp){
			if(intermediate.properties == null){
				// The first map is adopted directly, so the container owns it and a later reset
				// clears it.
				intermediate.properties = (Map<ColumnKeys<?>, Object>)value;
			}else{
				final Map<ColumnKeys<?>, Object> properties = (Map<ColumnKeys<?>, Object>)value;
				// Later set elements are merged into the first map, with later values winning on
				// duplicate keys. The merged-in map is then handed to config.recordValue.
				intermediate.properties.putAll(properties);
				config.recordValue(DavProperties.setProp, properties);
			}
		}
		if(column == DavProperties.removeProp){
			if(intermediate.removedProperties == null){
				// Unlike PropertyContainer.setProperty and markRemoved, merging here does not drop
				// a key from the other map, so a key may end up in both.
				intermediate.removedProperties = (Map<ColumnKeys<?>, Object>)value;
			}else{
				final Map<ColumnKeys<?>, Object> removedProperties = (Map<ColumnKeys<?>, Object>)value;
				intermediate.removedProperties.putAll(removedProperties);
				config.recordValue(DavProperties.removeProp, removedProperties);
			}
		}
		return intermediate;
	}

	@Override
	public void writeFields(ColumnKeys<PropertyContainer> key, PropertyContainer value, ElementSerializer serializer, SerializerContext context) throws SerializationException{
		// Null or empty groups are skipped, so a container with nothing set or removed writes no
		// children.
		if(value.properties != null && value.properties.size() > 0){
			serializer.serializeElement(DavProperties.setProp, value.properties, context);
		}
		if(value.removedProperties != null && value.removedProperties.size() > 0){
			serializer.serializeElement(DavProperties.removeProp, value.removedProperties, context);
		}
	}

}

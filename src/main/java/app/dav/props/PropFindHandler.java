/*
 * Reads and writes PropFind bodies. obtain reuses a reset instance, and applyValue sets a flag or
 * merges a property map for each child. writeFields then picks which of propname, allprop or prop
 * to emit.
 */
package app.dav.props;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

import java.util.Map;

final class PropFindHandler extends SerializerBase<PropFind>{

	public PropFind obtain(ColumnKeys<PropFind> key, PropFind intermediate, ConfigBase config){
		if(intermediate != null){
			intermediate.reset();
			return intermediate;
		}else{
			return new PropFind();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> PropFind applyValue(ColumnKeys<PropFind> recordKey, PropFind record, ColumnKeys<V> valueKey, V value, ConfigBase config){
		// Both prop and include children feed the same map. The first map is adopted as-is and
		// later ones are merged in, with later values winning on duplicate keys. On writing, the
		// map comes out as include or prop depending on allProp, not on which element it came
		// from.
		if(valueKey == DavProperties.propProp || valueKey == DavProperties.includeProp){
			if(record.properties == null){
				record.properties = (Map<ColumnKeys<?>, Object>) value;
			}else{
				record.properties.putAll((Map<ColumnKeys<?>, Object>) value);
			}
		}else if(valueKey == DavProperties.allpropProp){
			// Only the presence of allprop and propname matters; their parsed value is ignored.
			record.allProp = true;
		}else if(valueKey == DavProperties.propnameProp){
			record.propName = true;
		}
		return record;
	}


	@Override
	public void writeFields(ColumnKeys<PropFind> key, PropFind value, ElementSerializer serializer, SerializerContext context) throws SerializationException{
		// propName is checked before allProp. properties are written as include only in the
		// allProp branch and only when non-empty. Otherwise they are written as prop, even if
		// null.
		if(value.propName == true){
			serializer.serializeElement(DavProperties.propnameProp, null, context);
		}else if(value.allProp == true){
			serializer.serializeElement(DavProperties.allpropProp, null, context);
			if(value.properties != null && value.properties.size() > 0){
				serializer.serializeElement(DavProperties.includeProp, value.properties, context);
			}
		}else{
			serializer.serializeElement(DavProperties.propProp, value.properties, context);
		}
	}

}

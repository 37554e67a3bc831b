/*
 * Supplies ResourceType instances during parsing, resetting and reusing the previous one or
 * creating one. Only obtain is overridden; the rest comes from SerializerBase.
 */
package app.dav.props;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;

final class ResourceTypeHandler extends SerializerBase<ResourceType>{

	@Override
	public ResourceType obtain(ColumnKeys<ResourceType> key, ResourceType value, ConfigBase config){
		if(value != null){
			value.reset();
			return value;
		}else{
			return new ResourceType();
		}
	}

}

/*
 * Writes a CompFilter as XML, first the name attribute and then the child elements. Is-not-defined
 * excludes every other child. Otherwise the time range comes first, followed by the nested filters
 * in array order.
 */
package app.caldav.filter;

import app.client.dav.CalDavNode;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

final class CompFilterHandler extends SerializerBase<CompFilter>{

	@Override
	public void writeAttributes(ColumnKeys<CompFilter> key, CompFilter value, AttributeSerializer serializer, SerializerContext context) throws SerializationException{
		serializer.writeAttribute(CompFilter.nameElement, value.name, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void writeFields(ColumnKeys<CompFilter> key, CompFilter value, ElementSerializer serializer, SerializerContext context) throws SerializationException{
		if(value.isNotDefined){
			serializer.serializeElement(FilterBase.isNotDefinedProperty, null, context);
		}else{
			final TimeRange timeRange = value.timeRange;
			if(timeRange != null){
				serializer.serializeElement(TimeRange.timeRangeProperty, timeRange, context);
			}
			final FilterNode[] compFilters = value.compFilters;
			if(compFilters != null){
				for(int i = 0, len = compFilters.length; i < len; i++){
					final CalDavNode compFilter = compFilters[i];
					// Each nested filter is written under the key it reports itself, so one array
					// can mix filter subclasses. Entries must be non-null because getKey is called
					// on each. The unchecked cast is why the warning is suppressed.
					serializer.serializeElement((ColumnKeys<CalDavNode>) compFilter.getKey(), compFilter, context);
				}
			}
		}
	}

}

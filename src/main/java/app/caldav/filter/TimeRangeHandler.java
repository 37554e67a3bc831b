package app.caldav.filter;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializerContext;

final class TimeRangeHandler extends SerializerBase<TimeRange>{

	@Override
	public void writeAttributes(ColumnKeys<TimeRange> key, TimeRange value, AttributeSerializer serializer, SerializerContext context) throws SerializationException{
		// Both bounds are optional. A null start or end omits that attribute, which leaves the
		// range open on that side. The text comes from the date-time's toString(), its RFC 5545 form.
		if(value.start != null){
			serializer.writeAttribute(TimeRange.startElement, value.start.toString(), context);
		}
		if(value.end != null){
			serializer.writeAttribute(TimeRange.endElement, value.end.toString(), context);
		}
	}

}

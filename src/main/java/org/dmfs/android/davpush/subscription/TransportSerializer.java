/*
 * Writes the two children of a selected-transport element: transport-uri first, then client-data.
 * Both use PushElements keys, so they share the request's dav-push namespace.
 */
package org.dmfs.android.davpush.subscription;

import app.client.xml.ColumnKeys;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * A serializer that writes all the data of a {@link org.dmfs.android.davpush.subscription.Transport} into the request.
 * 
 */
class TransportSerializer extends SerializerBase<Transport>
{
	@Override
	public void writeFields(ColumnKeys<Transport> aColumnKey, Transport aValue, ElementSerializer aSerializer,
		SerializerContext aContext) throws SerializationException
	{
		aSerializer.serializeElement(PushElements.transportUri, aValue.transportUri, aContext);
		// clientData is the value PushClient passes to the service as its clientId.
		aSerializer.serializeElement(PushElements.clientData, aValue.clientData, aContext);
	}
}

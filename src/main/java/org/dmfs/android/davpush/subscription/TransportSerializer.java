package org.dmfs.android.davpush.subscription;

/**
 * A serializer that writes all the data of a {@link org.dmfs.android.davpush.subscription.Transport} into the request.
 * 
 */
class TransportSerializer extends h.a.A.a.a_2<Transport>
{
	@Override
	public void a(h.a.A.b_2<Transport> aColumnKey, Transport aValue, h.a.A.c.e_2.b_2 aSerializer,
		h.a.A.c.a_2 aContext) throws h.a.A.c.b_2
	{
		// Writes transport-uri before client-data.
		aSerializer.a(PushElements.transportUri, aValue.transportUri, aContext);
		aSerializer.a(PushElements.clientData, aValue.clientData, aContext);
	}
}

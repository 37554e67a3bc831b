/*
 * Request entity that streams a SubscribeRequest as an XML document rooted at the subscribe
 * element. Serialization happens while the entity writes to the stream.
 */
package org.dmfs.android.davpush.subscription;

import xml.serial.SerializationException;
import xml.serial.SerializationWriter;
import xml.serial.SerializerContext;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An entity to send a subscribe request.
 * 
 */
public class RequestBody implements h.a.i.RequestEntity
{
	/**
	 * SubscribeHandler checks 403 responses against this same type.
	 */
	final static h.a.i.MediaType CONTENT_TYPE = new h.a.i.MediaType("application/xml", h.a.i.MediaType.a("utf-8"));

	private final SubscribeRequest request;


	public RequestBody(SubscribeRequest request)
	{
		this.request = request;
	}


	@Override
	public void a(OutputStream out) throws IOException
	{
		try
		{
			// A fresh context and writer are made on each write, so nothing carries over between
			// calls.
			SerializerContext context = new SerializerContext(PushElements.NAMESPACE);
			SerializationWriter serializationWriter = new SerializationWriter();
			serializationWriter.setOutput(context, out, CONTENT_TYPE.a());
			serializationWriter.writeDocument(context, PushElements.subscribe, request);

		}
		catch (IllegalArgumentException e)
		{
			// The three serializer failure types are rethrown as IOException, with the cause kept,
			// to fit the method signature.
			throw (IOException) new IOException("can serialize request").initCause(e);
		}
		catch (IllegalStateException e)
		{
			throw (IOException) new IOException("can serialize request").initCause(e);
		}
		catch (SerializationException e)
		{
			throw (IOException) new IOException("can serialize request").initCause(e);
		}

	}


	@Override
	public long getContentLength()
	{
		// Returns -1 rather than a size, because the XML is produced during writing and its length
		// is never computed.
		return -1;
	}


	@Override
	public h.a.i.MediaType getContentType()
	{
		return CONTENT_TYPE;
	}
}

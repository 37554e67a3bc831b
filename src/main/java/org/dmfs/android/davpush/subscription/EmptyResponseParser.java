package org.dmfs.android.davpush.subscription;

import h.a.i.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * A parser for an empty response. If called it simply consumes the body and returns <code>null</code>.
 * 
 */
class EmptyResponseParser implements ResponseParser<Set<String>>
{
	/**
	 * A reference to the data container this parser is set for. This is just for information, it's not used by the parser.
	 */
	final SubscribeHandler owner;


	EmptyResponseParser(SubscribeHandler owner)
	{
		this.owner = owner;
	}


	@Override
	public Set<String> a(h.a.i.ClientResponse aResponse) throws IOException
	{
		// A missing entity or stream is accepted and also gives null.
		h.a.i.ResponseEntity entity = aResponse.a();
		if (entity != null)
		{
			InputStream stream = entity.a();
			if (stream != null)
			{
				// consume
				byte[] buffer = new byte[10 * 1024];
				//noinspection StatementWithEmptyBody
				while (stream.read(buffer) > 0)
				{
				}
			}
		}
		// Always null, so a 200 response reports no invalid topics.
		return null;
	}
}

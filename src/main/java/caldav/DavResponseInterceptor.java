/*
 * Swaps a response entity whose Content-Encoding mentions gzip for a DavClient.GzipDecodingEntity
 * wrapping it, so later readers get the unpacked body.
 */
package caldav;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Decompresses gzip encoded response bodies.
 */
class DavResponseInterceptor implements HttpResponseInterceptor
{
	final DavClient client;


	DavResponseInterceptor(DavClient client)
	{
		this.client = client;
	}


	@Override
	public void process(HttpResponse response, HttpContext context)
	{
		HttpEntity entity = response.getEntity();
		Header encoding = entity == null ? null : entity.getContentEncoding();
		// The match is a case-insensitive substring test, so "GZIP" and "x-gzip" both match;
		// responses without an entity or without the header are left untouched.
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip"))
		{
			response.setEntity(new DavClient.GzipDecodingEntity(entity));
		}
	}
}

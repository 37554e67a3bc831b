package org.dmfs.android.davpush.subscription;

import h.a.i.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser that turns a HTTP 404 reply into a set of invalid topics.
 * 
 */
class InvalidTopicsParser implements ResponseParser<Set<String>>
{
	/**
	 * A reference to the data container this parser is set for. This is just for information, it's not used by the parser.
	 */
	final SubscribeHandler owner;


	InvalidTopicsParser(SubscribeHandler owner)
	{
		this.owner = owner;
	}


	@Override
	public Set<String> a(h.a.i.ClientResponse aResponse) throws h.a.i.a.ProtocolViolationException, IOException
	{
		// A missing entity or stream gives null instead of an empty set.
		h.a.i.ResponseEntity entity = aResponse.a();
		if (entity != null)
		{
			InputStream stream = entity.a();
			if (stream != null)
			{
				try
				{
					Reader reader = new InputStreamReader(stream);

					StringBuilder sb = new StringBuilder();
					char[] buffer = new char[10240];
					int read;
					// Reads the whole body into memory before parsing it as JSON.
					while ((read = reader.read(buffer)) > 0)
					{
						sb.append(buffer, 0, read);
					}

					JSONObject json = new JSONObject(sb.toString());
					// Expects the body shape {"error":{"invalid_topics":[...]}}. A missing key
					// raises JSONException just like malformed JSON.
					JSONArray array = json.getJSONObject("error").getJSONArray("invalid_topics");

					// Sized at twice the entry count so the set doesn't need to grow while being
					// filled.
					Set<String> invalidTopics = new HashSet<String>(array.length() * 2);
					for (int i = 0, c = array.length(); i < c; ++i)
					{
						invalidTopics.add(array.getString(i));
					}
					return invalidTopics;
				}
				catch (JSONException e)
				{
					// JSON failures are rethrown so callers only see the exception types declared
					// by this method.
					throw new h.a.i.a.ProtocolViolationException("can't decode JSON", e);
				}
				finally
				{
					if (stream != null)
					{
						stream.close();
					}
				}
			}
		}
		return null;
	}
}

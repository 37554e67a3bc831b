package h.a.j;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;


/**
 * The headers of a request.
 */
public final class a_2
{
	/**
	 * No headers.
	 */
	public final static a_2 a = new a_2(Collections.<String, String>emptyMap());

	private final Map<String, String> mHeaders;


	private a_2(Map<String, String> headers)
	{
		mHeaders = headers;
	}


	/**
	 * Returns these headers with the given header set to the given value.
	 */
	public a_2 a(String name, String value)
	{
		Map<String, String> headers = new LinkedHashMap<>(mHeaders);
		headers.put(name, value);
		return new a_2(headers);
	}


	public Map<String, String> a()
	{
		return Collections.unmodifiableMap(mHeaders);
	}
}

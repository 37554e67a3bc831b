package app.http;

import java.util.HashMap;
import java.util.Map;


/**
 * An HTTP method. There is one instance per method name, so methods can be compared with <code>==</code>.
 */
public final class HttpMethod
{
	private final static Map<String, HttpMethod> METHODS = new HashMap<String, HttpMethod>(16);

	/**
	 * The name of the method as sent in the request line, like "PROPFIND".
	 */
	public final String name;


	private HttpMethod(String name)
	{
		this.name = name;
	}


	public static HttpMethod of(String name)
	{
		synchronized (METHODS)
		{
			HttpMethod method = METHODS.get(name);
			if (method == null)
			{
				method = new HttpMethod(name);
				METHODS.put(name, method);
			}
			return method;
		}
	}


	@Override
	public String toString()
	{
		return name;
	}
}

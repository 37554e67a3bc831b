/*
 * An HTTP method, identified by its name.
 */
package h.a.i;

/**
 * An HTTP method.
 */
public final class RequestMethod
{
	public final static RequestMethod d = new RequestMethod("POST");

	public final String name;


	/**
	 * The constructor is private, so the constants declared in this class are the only instances.
	 */
	private RequestMethod(String name)
	{
		this.name = name;
	}
}

package h.a.i;

/**
 * An HTTP method.
 */
public final class c_2
{
	public final static c_2 d = new c_2("POST");

	public final String name;


	private c_2(String name)
	{
		this.name = name;
	}
}

/*
 * Holds one HTTP verb string and returns it unchanged from a().
 */
package h.a.j.g;

/**
 * An HTTP method.
 */
public final class h_2
{
	private final String mVerb;


	public h_2(String verb)
	{
		mVerb = verb;
	}


	public String a()
	{
		return mVerb;
	}
}

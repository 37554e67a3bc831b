package h.a.j.g;

/**
 * The HTTP methods the app sends.
 */
public final class e_2
{
	public final static h_2 a = new h_2("GET");
	public final static h_2 b = new h_2("POST");


	private e_2()
	{
	}
}

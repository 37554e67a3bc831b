package h.a.r.b;

/**
 * The credentials of an OAuth2 client.
 */
public interface k
{
	String a();

	String b();
}

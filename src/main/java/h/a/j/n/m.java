package h.a.j.n;

/**
 * A product token of a User-Agent header.
 */
public interface m
{
	/**
	 * Appends the token to the given builder.
	 */
	void a(StringBuilder builder);
}

package lib.sync.text.tokens;

/**
 * Gives the replacement of a {TOKEN} in a text, like the parts of the user agent.
 */
public interface TokenResolver
{
	/**
	 * Returns the replacement of the given token or <code>null</code> to leave the token as it is.
	 */
	String resolve(String token);
}

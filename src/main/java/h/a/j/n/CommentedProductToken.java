/*
 * Writes a product token with a comment into a builder.
 */
package h.a.j.n;

/**
 * The product token <code>name/version (comment)</code>.
 */
public final class CommentedProductToken implements m
{
	private final String mName;
	private final String mVersion;
	private final String mComment;


	public CommentedProductToken(String name, String version, String comment)
	{
		mName = name;
		mVersion = version;
		mComment = comment;
	}


	@Override
	public void a(StringBuilder builder)
	{
		// For example, "app", "2.1", "Android" gives "app/2.1 (Android)"; a null part appends
		// "null".
		builder.append(mName).append('/').append(mVersion).append(" (").append(mComment).append(')');
	}
}

/*
 * Writes a product token with no comment into a builder.
 */
package h.a.j.n;

/**
 * The product token <code>name/version</code>.
 */
public final class y implements m
{
	private final String mName;
	private final String mVersion;


	public y(String name, String version)
	{
		mName = name;
		mVersion = version;
	}


	@Override
	public void a(StringBuilder builder)
	{
		// For example, "app" and "2.1" give "app/2.1".
		builder.append(mName).append('/').append(mVersion);
	}
}

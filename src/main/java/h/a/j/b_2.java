/*
 * An HTTP status code with equality by number, so a status built from a response compares equal to
 * the constants.
 */
package h.a.j;

/**
 * An HTTP status.
 */
public final class b_2
{
	/**
	 * 401 Unauthorized.
	 */
	public final static b_2 v = new b_2(401);

	private final int mCode;


	public b_2(int code)
	{
		mCode = code;
	}


	public int a()
	{
		return mCode;
	}


	/**
	 * Whether this is a success (2xx).
	 */
	public boolean b()
	{
		// The range is half-open: 200 through 299 succeed, and 300 does not.
		return mCode >= 200 && mCode < 300;
	}


	@Override
	public boolean equals(Object obj)
	{
		// Equality is by code alone, so new b_2(401) equals v. BasicAuthExecutor relies on this to
		// detect 401.
		return obj instanceof b_2 && ((b_2) obj).mCode == mCode;
	}


	@Override
	public int hashCode()
	{
		return mCode;
	}


	@Override
	public String toString()
	{
		return String.valueOf(mCode);
	}
}

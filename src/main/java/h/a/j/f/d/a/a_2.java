package h.a.j.f.d.a;

/**
 * Retries a request that failed with an I/O error up to a number of times.
 */
public final class a_2
{
	private final int mRetries;


	public a_2(int retries)
	{
		mRetries = retries;
	}


	/**
	 * Whether to retry after the given number of failed attempts.
	 */
	public boolean a(int failedAttempts)
	{
		return failedAttempts <= mRetries;
	}
}

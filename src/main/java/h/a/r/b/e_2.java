package h.a.r.b;

/**
 * The id and secret of an OAuth2 client.
 */
public final class e_2 implements k
{
	private final String mClientId;
	private final String mClientSecret;


	public e_2(String clientId, String clientSecret)
	{
		mClientId = clientId;
		mClientSecret = clientSecret;
	}


	@Override
	public String a()
	{
		return mClientId;
	}


	@Override
	public String b()
	{
		return mClientSecret;
	}
}

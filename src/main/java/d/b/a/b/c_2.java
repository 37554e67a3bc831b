package d.b.a.b;

import h.a.v.a_2;


/**
 * The API's answer to a sponsoring request: the date since which the account is sponsored and the current provider.
 */
public final class c_2
{
	private final a_2 mSponsoredSince;
	private final d_2 mProvider;


	public c_2(a_2 sponsoredSince, d_2 provider)
	{
		mSponsoredSince = sponsoredSince;
		mProvider = provider;
	}


	public a_2 a()
	{
		return mSponsoredSince;
	}


	public d_2 d()
	{
		return mProvider;
	}
}

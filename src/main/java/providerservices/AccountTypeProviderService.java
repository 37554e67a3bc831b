package providerservices;

import android.content.Context;

import com.taltevel.android.core.services.ApiPinger;

import d.b.a.b.d_2;


/**
 * The providers of the accounts of this app's account type.
 */
public final class AccountTypeProviderService
{
	/**
	 * Stores the provider of an account that the setup found, in its JSON form under its id.
	 */
	public final static class ProviderStore
	{
		private final Context mContext;


		public ProviderStore(Context context)
		{
			mContext = context;
		}


		public void accept(d_2 provider) throws Exception
		{
			mContext.getSharedPreferences("providers", Context.MODE_PRIVATE).edit().putString(provider.c(), new ApiPinger().serializeProvider(provider)).apply();
		}
	}
}

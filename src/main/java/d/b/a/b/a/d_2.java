package d.b.a.b.a;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * A sponsoring request: the provider of an account, the app package and the account name.
 */
public final class d_2
{
	private final d.b.a.b.d_2 mProvider;
	private final String mPackageName;
	private final String mAccountName;


	public d_2(d.b.a.b.d_2 provider, String packageName, String accountName)
	{
		mProvider = provider;
		mPackageName = packageName;
		mAccountName = accountName;
	}


	public JSONObject a() throws JSONException
	{
		return new JSONObject().put("provider", mProvider.c()).put("package", mPackageName).put("account", mAccountName);
	}
}

package testsupport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;


/**
 * The host's Account Manager stores user data given as <code>null</code> (like a missing value) when an account is added; Robolectric's fails on
 * it. This stand-in leaves such entries out.
 */
@Implements(AccountManager.class)
public class AccountUserDataShadow extends ShadowAccountManager
{
	@Implementation
	@Override
	protected boolean addAccountExplicitly(Account account, String password, Bundle userdata)
	{
		Bundle values = new Bundle();
		if (userdata != null)
		{
			for (String key : userdata.keySet())
			{
				if (userdata.get(key) != null)
				{
					values.putString(key, userdata.get(key).toString());
				}
			}
		}
		return super.addAccountExplicitly(account, password, values);
	}
}

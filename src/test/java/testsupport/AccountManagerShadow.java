package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.xmlpull.v1.XmlPullParser;


/**
 * An Account Manager that, as the device's, asks the authenticator of the account's type for a token it has not cached, through the binder of the
 * authenticator service the manifest declares, and caches the token it hands out. Robolectric's answers only with cached tokens. As on the device,
 * it blocks, so it is for calls off the main thread, like the syncs'.
 */
@Implements(AccountManager.class)
public class AccountManagerShadow extends ShadowAccountManager
{
	@Implementation
	@Override
	protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure)
	{
		String authToken = super.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
		if (authToken != null)
		{
			return authToken;
		}
		// the service is created on the main thread, as on the device
		FutureTask<IBinder> binder = new FutureTask<>(() -> bindAuthenticator(account.type));
		new Handler(Looper.getMainLooper()).post(binder);
		Bundle[] result = new Bundle[1];
		try
		{
			IAccountAuthenticator.Stub.asInterface(binder.get()).getAuthToken(new IAccountAuthenticatorResponse.Stub()
			{
				@Override
				public void onResult(Bundle value)
				{
					result[0] = value;
				}


				@Override
				public void onRequestContinued()
				{
				}


				@Override
				public void onError(int errorCode, String errorMessage)
				{
					result[0] = new Bundle();
					result[0].putInt(AccountManager.KEY_ERROR_CODE, errorCode);
					result[0].putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
				}
			}, account, authTokenType, new Bundle());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		if (result[0].containsKey(AccountManager.KEY_ERROR_CODE))
		{
			// the device's throws the AuthenticatorException its signature declares
			throw AccountManagerShadow.<RuntimeException> unchecked(new AuthenticatorException(result[0].getString(AccountManager.KEY_ERROR_MESSAGE)));
		}
		authToken = result[0].getString(AccountManager.KEY_AUTHTOKEN);
		if (authToken != null)
		{
			setAuthToken(account, authTokenType, authToken);
		}
		return authToken;
	}


	private static IBinder bindAuthenticator(String accountType) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// the authenticator takes calls from holders of ACCOUNT_MANAGER, as the system is
		shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
		for (ResolveInfo service : app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA))
		{
			XmlResourceParser xml = service.serviceInfo.loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
			while (xml.next() != XmlPullParser.START_TAG)
			{
			}
			if (accountType.equals(app.getString(xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "accountType", 0))))
			{
				return Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), intent).create().get().onBind(intent);
			}
		}
		throw new AssertionError("no authenticator for " + accountType);
	}


	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E unchecked(Throwable e) throws E
	{
		throw (E) e;
	}
}

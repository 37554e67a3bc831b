package caldav;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import lib.sync.text.tokens.TokenResolver;


/**
 * Resolves the tokens of the user agent template (string default_user_agent) from the app and the device: {APP_VERSION} is the version name of
 * the app, {ANDROID_VERSION} the Android release and {DEVICE} the device model. Other tokens are left as they are.
 */
public class ContextTokenResolver implements TokenResolver
{
	private final Context mContext;


	public ContextTokenResolver(Context context)
	{
		mContext = context;
	}


	@Override
	public String resolve(String token)
	{
		switch (token)
		{
			case "APP_VERSION":
				try
				{
					return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					return null;
				}
			case "ANDROID_VERSION":
				return Build.VERSION.RELEASE;
			case "DEVICE":
				return Build.MODEL;
			default:
				return null;
		}
	}
}

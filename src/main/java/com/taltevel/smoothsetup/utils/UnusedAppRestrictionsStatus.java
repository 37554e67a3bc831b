package com.taltevel.smoothsetup.utils;

import android.content.Context;
import android.os.Build;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;


/**
 * The state of the unused-app restrictions of the app, in the codes of androidx' UnusedAppRestrictionsConstants: 1 the device has no such
 * restrictions, 2 the app is exempt, 4 (Android 11) or 5 (Android 12 and later) the restrictions apply to the app.
 */
public final class UnusedAppRestrictionsStatus extends Single<Integer>
{
	private final Context mContext;


	public UnusedAppRestrictionsStatus(Context context)
	{
		mContext = context;
	}


	@Override
	protected void subscribeActual(SingleObserver<? super Integer> observer)
	{
		Single.fromCallable(this::status).subscribe(observer);
	}


	private int status()
	{
		if (Build.VERSION.SDK_INT < 30)
		{
			return 1;
		}
		if (mContext.getPackageManager().isAutoRevokeWhitelisted())
		{
			return 2;
		}
		return Build.VERSION.SDK_INT == 30 ? 4 : 5;
	}
}

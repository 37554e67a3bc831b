package org.dmfs.android.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that binds the {@link AccountAuthenticator} for the Account Manager.
 */
public class AccountAuthenticatorService extends Service
{

	private AccountAuthenticator authenticator;


	@Override
	public IBinder onBind(Intent intent)
	{
		return authenticator.getIBinder();
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		authenticator = new AccountAuthenticator(this);
	}
}

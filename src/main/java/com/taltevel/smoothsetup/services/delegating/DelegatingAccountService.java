package com.taltevel.smoothsetup.services.delegating;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.taltevel.smoothsetup.services.AccountService;


/**
 * Convenience implementation of a {@link Service} that provides an {@link AccountService} created by an {@link AccountServiceFactory}.
 */
public class DelegatingAccountService extends Service
{
	/**
	 * A factory of {@link AccountService}s.
	 */
	public interface AccountServiceFactory
	{
		AccountService accountService(Context context);
	}


	private final AccountServiceFactory factory;


	/**
	 * Creates a {@link DelegatingAccountService} with the given factory.
	 *
	 * @param factory
	 * 		An {@link AccountServiceFactory} that creates the {@link AccountService} to bind.
	 */
	public DelegatingAccountService(AccountServiceFactory factory)
	{
		this.factory = factory;
	}


	@Override
	public final IBinder onBind(Intent intent)
	{
		return factory.accountService(getApplicationContext()).asBinder();
	}
}

package com.taltevel.smoothsetup.services.delegating;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.taltevel.smoothsetup.utils.LoginRequest;

import d.b.a.b.d_2;
import h.a.j.f.a.q;


/**
 * A {@link Service} that checks credentials at a server the user named, with the {@link Validator} of a {@link ValidatorFactory}, given
 * as a local binder (action <code>com.taltevel.action.VALIDATION_SERVICE</code>).
 */
public class DelegatingValidationService extends Service
{
	/**
	 * Checks credentials at a provider and returns the login the provider accepts; throws if it accepts none.
	 */
	public interface Validator
	{
		LoginRequest validate(d_2 provider, q credentials) throws Exception;
	}


	public interface ValidatorFactory
	{
		Validator validator(Context context);
	}


	private final ValidatorFactory factory;


	public DelegatingValidationService(ValidatorFactory factory)
	{
		this.factory = factory;
	}


	@Override
	public final IBinder onBind(Intent intent)
	{
		return new ValidatorBinder(factory.validator(getApplicationContext()));
	}


	/**
	 * This Binder is also the {@link Validator}, for clients in the same process.
	 */
	private final static class ValidatorBinder extends Binder implements Validator
	{
		private final Validator delegate;


		ValidatorBinder(Validator delegate)
		{
			this.delegate = delegate;
		}


		@Override
		public LoginRequest validate(d_2 provider, q credentials) throws Exception
		{
			return delegate.validate(provider, credentials);
		}
	}
}

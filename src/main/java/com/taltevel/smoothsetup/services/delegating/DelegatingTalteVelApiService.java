package com.taltevel.smoothsetup.services.delegating;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.model.errors.ModelException;
import d.b.a.b.c_2;
import d.b.a.c.b_2;
import d.b.a.f_2;


/**
 * A {@link Service} that provides the TalteVel API ({@link f_2}) of an {@link ApiFactory} as a local binder (action
 * <code>com.taltevel.action.BIND_API</code>).
 */
public class DelegatingTalteVelApiService extends Service
{
	/**
	 * A factory of the API.
	 */
	public interface ApiFactory
	{
		f_2 api(Context context);
	}


	private final ApiFactory factory;


	public DelegatingTalteVelApiService(ApiFactory factory)
	{
		this.factory = factory;
	}


	@Override
	public final IBinder onBind(Intent intent)
	{
		return new ApiBinder(factory.api(getApplicationContext()));
	}


	/**
	 * This Binder is also the API, so a client in the same process casts the returned IBinder and calls it directly.
	 */
	private final static class ApiBinder extends Binder implements f_2
	{
		private final f_2 delegate;


		ApiBinder(f_2 delegate)
		{
			this.delegate = delegate;
		}


		@Override
		public c_2 a(b_2 request) throws h.a.j.e.c_2, ModelException
		{
			return delegate.a(request);
		}
	}
}

package com.taltevel.smoothsetup.services.delegating;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import d.b.a.b.d_2;
import h.a.j.f.a.q;


/**
 * A {@link Service} that checks credentials at a provider with the {@link Verifier} of a {@link VerifierFactory}, given as a local binder
 * (action <code>com.taltevel.action.VERIFICATION_SERVICE</code>).
 */
public class DelegatingVerificationService extends Service
{
	/**
	 * Checks credentials at a provider.
	 */
	public interface Verifier
	{
		/**
		 * Returns whether the provider accepts the credentials; throws if that can't be told.
		 */
		boolean verify(d_2 provider, q credentials) throws Exception;
	}


	public interface VerifierFactory
	{
		Verifier verifier(Context context);
	}


	private final VerifierFactory factory;


	public DelegatingVerificationService(VerifierFactory factory)
	{
		this.factory = factory;
	}


	@Override
	public final IBinder onBind(Intent intent)
	{
		return new VerifierBinder(factory.verifier(getApplicationContext()));
	}


	/**
	 * This Binder is also the {@link Verifier}, for clients in the same process.
	 */
	private final static class VerifierBinder extends Binder implements Verifier
	{
		private final Verifier delegate;


		VerifierBinder(Verifier delegate)
		{
			this.delegate = delegate;
		}


		@Override
		public boolean verify(d_2 provider, q credentials) throws Exception
		{
			return delegate.verify(provider, credentials);
		}
	}
}

package app.base.binding.service.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.base.binding.service.FutureServiceConnection;
import app.base.binding.service.errors.ServiceException;
import h.a.n.d.c_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;


/**
 * A {@link FutureServiceConnection} that binds a service when created and converts its {@link IBinder} into the service interface.
 * <p>
 * The binder arrives on the main thread, so {@link #service(long)} must be called on another thread.
 *
 * @param <T>
 * 		The type of the service interface.
 */
public final class ServiceBinder<T> implements FutureServiceConnection<T>
{
	private final Context mContext;
	private final c_2<IBinder, T> mConverter;
	private final CountDownLatch mConnected = new CountDownLatch(1);
	private final boolean mBound;
	private volatile IBinder mBinder;

	private final ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mBinder = service;
			mConnected.countDown();
		}


		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mBinder = null;
		}
	};


	public ServiceBinder(Context context, Intent intent, c_2<IBinder, T> converter)
	{
		mContext = context;
		mConverter = converter;
		mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}


	@Override
	public T service(long timeout) throws InterruptedException, TimeoutException, ServiceException
	{
		if (!mBound)
		{
			throw new ServiceException("no service to bind");
		}
		if (!mConnected.await(timeout, TimeUnit.MILLISECONDS))
		{
			throw new TimeoutException("service not connected within " + timeout + " ms");
		}
		IBinder binder = mBinder;
		if (binder == null)
		{
			throw new ServiceException("service disconnected");
		}
		return mConverter.value(binder);
	}


	@Override
	public void disconnect()
	{
		if (mBound)
		{
			mContext.unbindService(mConnection);
		}
	}
}

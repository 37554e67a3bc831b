package com.taltevel.smoothsetup.microfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taltevel.smoothsetup.R;
import com.taltevel.smoothsetup.utils.LoginRequest;

import app.base.binding.service.impl.ServiceBinder;
import h.a.a.fragment.FragmentFactory;
import h.a.n.d.c_2;

import java.lang.reflect.Array;

import org.dmfs.android.microfragments.FragmentEnvironment;
import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentHost;
import org.dmfs.android.microfragments.transitions.ForwardTransition;
import org.dmfs.android.microwizard.box.Boxable;
import org.dmfs.android.microwizard.box.ParcelableValue;


/**
 * A step of the login wizard: it works on a login request and moves on to the step the given {@link FragmentFactory} makes. It parcels the
 * request and the next step.
 *
 * @param <P>
 * 		The type of the login request.
 * @param <N>
 * 		The type of the parameter of the next step.
 */
abstract class LoginStepMicroFragment<P extends Boxable<P>, N> implements MicroFragment<P>
{
	/**
	 * Makes a step of the request and the next step read from a parcel.
	 */
	interface Step<P, N, T>
	{
		T step(P request, FragmentFactory<N> next);
	}


	/**
	 * A {@link Parcelable.Creator} of a step that reads what {@link #writeToParcel(Parcel, int)} writes.
	 */
	static <P, N, T> Parcelable.Creator<T> creator(final Class<T> type, final Step<P, N, T> step)
	{
		return new Parcelable.Creator<T>()
		{
			@Override
			public T createFromParcel(Parcel source)
			{
				P request = new ParcelableValue<P>(source).value();
				return step.step(request, new ParcelableValue<FragmentFactory<N>>(source).value());
			}


			@SuppressWarnings("unchecked")
			@Override
			public T[] newArray(int size)
			{
				return (T[]) Array.newInstance(type, size);
			}
		};
	}


	final P mRequest;
	final FragmentFactory<N> mNext;


	LoginStepMicroFragment(P request, FragmentFactory<N> next)
	{
		mRequest = request;
		mNext = next;
	}


	@Override
	public boolean skipOnBack()
	{
		return true;
	}


	@Override
	public P parameter()
	{
		return mRequest;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(mRequest.boxed(), flags);
		dest.writeParcelable(mNext.boxed(), flags);
	}


	/**
	 * Shows progress while it calls a service of the app with the login request of its step, then moves on to the next step with what the
	 * call returns. If the call fails, the wizard goes back to the login step, which shows the error.
	 *
	 * @param <S>
	 * 		The type of the service interface.
	 * @param <N>
	 * 		The type of the parameter of the next step.
	 */
	abstract static class ServiceCallFragment<S, N> extends Fragment
	{
		private final static long BIND_TIMEOUT = 10000;

		private final String mAction;
		private final c_2<IBinder, S> mConverter;


		ServiceCallFragment(String action, c_2<IBinder, S> converter)
		{
			mAction = action;
			mConverter = converter;
		}


		/**
		 * Calls the service. This runs on a worker thread.
		 *
		 * @return The parameter of the next step.
		 */
		abstract N call(Context context, S service, LoginRequest login) throws Exception;


		/**
		 * Called on the main thread when the call failed.
		 */
		void failed(Context context, MicroFragmentHost host)
		{
			host.execute(context, (ctx, fragmentManager, container, h) ->
			{
				fragmentManager.setFragmentResult(ValidateCustomMicroFragment.RESULT_LOGIN_FAILED, Bundle.EMPTY);
				fragmentManager.popBackStack();
			});
		}


		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.smoothsetup_progress, container, false);
		}


		@Override
		public void onCreate(@Nullable Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// the call runs once: a recreated activity gets this fragment back, and the result goes to the activity that hosts it then, unless
			// the user went back from this step
			setRetainInstance(true);
			final Context context = requireContext().getApplicationContext();
			final FragmentEnvironment<LoginRequest> environment = new FragmentEnvironment<>(this);
			@SuppressWarnings("unchecked")
			final LoginStepMicroFragment<LoginRequest, N> microFragment = (LoginStepMicroFragment<LoginRequest, N>) environment.microFragment();
			final Handler handler = new Handler(Looper.getMainLooper());
			// binding waits for the main thread, so the service is called on a worker
			new Thread(() ->
			{
				ServiceBinder<S> binder = new ServiceBinder<>(context, new Intent(mAction).setPackage(context.getPackageName()), mConverter);
				try
				{
					N next = call(context, binder.service(BIND_TIMEOUT), microFragment.mRequest);
					handler.post(() ->
					{
						if (isAdded())
						{
							environment.host().execute(context, new ForwardTransition<>(microFragment.mNext.createFragment(context, next)));
						}
					});
				}
				catch (Exception e)
				{
					handler.post(() ->
					{
						if (isAdded())
						{
							failed(context, environment.host());
						}
					});
				}
				finally
				{
					binder.disconnect();
				}
			}).start();
		}
	}
}

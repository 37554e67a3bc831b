/*
 * Starts the wizard by asking a service for its first step. The step parcels the service action
 * and an Intent. Its fragment binds the service by that action within this app's package, casts
 * the binder to a SingleValue that yields a FragmentFactory, and unbinds. It then moves forward to
 * the step the factory creates from an empty UsernameLoginRequest. With an empty title and
 * skipOnBack true, the user never sees this step or returns to it.
 */
package com.taltevel.smoothsetup.microfragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taltevel.smoothsetup.utils.UsernameLoginRequest;

import h.a.a.fragment.FragmentFactory;
import h.a.n.m.SingleValue;

import org.dmfs.android.microfragments.FragmentEnvironment;
import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentHost;
import org.dmfs.android.microfragments.transitions.ForwardTransition;


/**
 * The first step of a wizard: it binds the wizard service of the app (the action the activity's meta-data names), takes the wizard's
 * first step from it and moves on to that step.
 */
public final class InitWizardMicroFragment implements MicroFragment<Intent>
{
	public final static Parcelable.Creator<InitWizardMicroFragment> CREATOR = new Parcelable.Creator<InitWizardMicroFragment>()
	{
		@Override
		public InitWizardMicroFragment createFromParcel(Parcel source)
		{
			// Reads the string and then the Intent, the same order writeToParcel writes them.
			return new InitWizardMicroFragment(source.readString(), source.readParcelable(getClass().getClassLoader()));
		}


		@Override
		public InitWizardMicroFragment[] newArray(int size)
		{
			return new InitWizardMicroFragment[size];
		}
	};

	private final String mWizardService;
	private final Intent mIntent;


	public InitWizardMicroFragment(String wizardService, Intent intent)
	{
		mWizardService = wizardService;
		mIntent = intent;
	}


	@Override
	public String title(Context context)
	{
		return "";
	}


	@Override
	public boolean skipOnBack()
	{
		// Back navigation passes over this step, so it never binds the service a second time.
		return true;
	}


	@Override
	public Fragment fragment(Context context, @Nullable MicroFragmentHost host)
	{
		return new InitWizardFragment();
	}


	@Override
	public Intent parameter()
	{
		return mIntent;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mWizardService);
		dest.writeParcelable(mIntent, flags);
	}


	public final static class InitWizardFragment extends Fragment implements ServiceConnection
	{
		/**
		 * True only while unbindService is still owed, so onServiceConnected and onDestroy never
		 * unbind twice.
		 */
		private boolean mBound;


		@Override
		public void onCreate(@Nullable Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			InitWizardMicroFragment microFragment = (InitWizardMicroFragment) new FragmentEnvironment<Intent>(this).microFragment();
			Context context = requireContext();
			// setPackage limits the match to this app's own services. If bindService returns
			// false, nothing is bound and onDestroy skips unbinding.
			mBound = context.bindService(new Intent(microFragment.mWizardService).setPackage(context.getPackageName()), this, Context.BIND_AUTO_CREATE);
		}


		@Override
		public void onDestroy()
		{
			if (mBound)
			{
				mBound = false;
				requireContext().unbindService(this);
			}
			super.onDestroy();
		}


		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Context context = requireContext();
			// The unchecked cast needs the service's binder to implement SingleValue, as the local
			// WizardBinder of WizardService does; a remote binder would fail here.
			FragmentFactory<UsernameLoginRequest> firstStep = ((SingleValue<FragmentFactory<UsernameLoginRequest>>) service).value();
			// The binder is needed only for this one value, so it is released before the
			// transition.
			mBound = false;
			context.unbindService(this);
			// The first step gets a new, empty UsernameLoginRequest as its parameter.
			new FragmentEnvironment<Intent>(this).host().execute(context, new ForwardTransition<>(firstStep.createFragment(context, new UsernameLoginRequest())));
		}


		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// the step is taken once connected
		}
	}
}

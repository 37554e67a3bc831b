package com.calralia.mobile.syncapp.enterprise;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.taltevel.smoothsetup.model.Account;
import com.taltevel.smoothsetup.utils.UsernameLoginRequest;
import com.taltevel.smoothsetup.wizard.UsernameLogin;

import h.a.a.fragment.FragmentFactory;
import h.a.n.m.SingleValue;

import org.dmfs.carddav.Done;


/**
 * The setup wizard of this app (the service DynamicWizardActivity's meta-data names), given as a local binder that returns the first
 * step: log in at a custom server, then finish.
 */
public final class WizardService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return new WizardBinder();
	}


	private final static class WizardBinder extends Binder implements SingleValue<FragmentFactory<UsernameLoginRequest>>
	{
		@Override
		public FragmentFactory<UsernameLoginRequest> value()
		{
			return new UsernameLogin(new Done<Account>());
		}
	}
}

package com.taltevel.smoothsetup.microfragments;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taltevel.smoothsetup.R;
import com.taltevel.smoothsetup.services.delegating.DelegatingVerificationService;
import com.taltevel.smoothsetup.utils.LoginRequest;

import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microfragments.MicroFragmentHost;


/**
 * Verifies the credentials of a login at the authentication service of its provider, through the verification service, and moves on to
 * the next step with the login. If the provider refuses them, the wizard goes back to the login step, which shows the error.
 */
public final class ApproveAuthorizationMicroFragment extends LoginStepMicroFragment<LoginRequest, LoginRequest>
{
	public final static Creator<ApproveAuthorizationMicroFragment> CREATOR = creator(ApproveAuthorizationMicroFragment.class,
		ApproveAuthorizationMicroFragment::new);


	public ApproveAuthorizationMicroFragment(LoginRequest request, FragmentFactory<LoginRequest> next)
	{
		super(request, next);
	}


	@Override
	public String title(Context context)
	{
		return context.getString(R.string.smoothsetup_wizard_title_authenticating);
	}


	@Override
	public Fragment fragment(Context context, @Nullable MicroFragmentHost host)
	{
		return new ApproveAuthorizationFragment();
	}


	public final static class ApproveAuthorizationFragment extends ServiceCallFragment<DelegatingVerificationService.Verifier, LoginRequest>
	{
		public ApproveAuthorizationFragment()
		{
			super("com.taltevel.action.VERIFICATION_SERVICE", binder -> (DelegatingVerificationService.Verifier) binder);
		}


		@Override
		LoginRequest call(Context context, DelegatingVerificationService.Verifier verification, LoginRequest login) throws Exception
		{
			if (!verification.verify(login.account().provider(), login.credentials()))
			{
				throw new Exception("credentials refused");
			}
			return login;
		}
	}
}

package com.taltevel.smoothsetup.microfragments;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taltevel.smoothsetup.R;
import com.taltevel.smoothsetup.services.delegating.DelegatingValidationService;
import com.taltevel.smoothsetup.utils.LoginRequest;

import h.a.a.fragment.FragmentFactory;

import org.dmfs.android.microfragments.MicroFragmentHost;


/**
 * Checks the login at a server the user named, through the validation service, and moves on to the next step with the login the server
 * accepts. If the server accepts none, the wizard goes back to the login step, which shows the error.
 */
public final class ValidateCustomMicroFragment extends LoginStepMicroFragment<LoginRequest, LoginRequest>
{
	/**
	 * The result the login step receives when the server refused the login.
	 */
	public final static String RESULT_LOGIN_FAILED = "com.taltevel.smoothsetup.LOGIN_FAILED";

	public final static Creator<ValidateCustomMicroFragment> CREATOR = creator(ValidateCustomMicroFragment.class, ValidateCustomMicroFragment::new);


	public ValidateCustomMicroFragment(LoginRequest request, FragmentFactory<LoginRequest> next)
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
		return new ValidateFragment();
	}


	public final static class ValidateFragment extends ServiceCallFragment<DelegatingValidationService.Validator, LoginRequest>
	{
		public ValidateFragment()
		{
			super("com.taltevel.action.VALIDATION_SERVICE", binder -> (DelegatingValidationService.Validator) binder);
		}


		@Override
		LoginRequest call(Context context, DelegatingValidationService.Validator validation, LoginRequest login) throws Exception
		{
			return validation.validate(login.account().provider(), login.credentials());
		}
	}
}

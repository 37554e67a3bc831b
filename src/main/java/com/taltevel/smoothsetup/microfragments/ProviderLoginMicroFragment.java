/*
 * Builds a login from the entered server address, user name and password. It sends the login
 * through ValidateCustomAccountLogin, VerifyLogin, RequestUnusedAppRestrictions and UpdateAccount,
 * ending at the account step this step holds in mNext. The address becomes a JSON provider
 * description listing caldav, carddav and authentication services, all at that same address. A
 * RESULT_LOGIN_FAILED fragment result, set by a later step before popping back, shows the error
 * again.
 */
package com.taltevel.smoothsetup.microfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.taltevel.smoothsetup.R;
import com.taltevel.smoothsetup.model.Account;
import com.taltevel.smoothsetup.model.BasicAccount;
import com.taltevel.smoothsetup.utils.AccountDetailsBox;
import com.taltevel.smoothsetup.utils.LoginRequest;
import com.taltevel.smoothsetup.utils.UsernameLoginRequest;
import com.taltevel.smoothsetup.wizard.RequestUnusedAppRestrictions;
import com.taltevel.smoothsetup.wizard.UpdateAccount;
import com.taltevel.smoothsetup.wizard.ValidateCustomAccountLogin;
import com.taltevel.smoothsetup.wizard.VerifyLogin;

import d.b.a.b.a.i;
import h.a.a.fragment.FragmentFactory;
import h.a.j.f.a.q;

import org.dmfs.android.microfragments.FragmentEnvironment;
import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentHost;
import org.dmfs.android.microfragments.transitions.ForwardTransition;
import org.dmfs.android.microwizard.box.Box;
import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The login step: the user enters the address of the server, the user name and the password. The wizard checks them at the server,
 * writes the account and moves on to the account step. If the server refuses them, the wizard comes back to this step, which shows the
 * error.
 */
public final class ProviderLoginMicroFragment extends LoginStepMicroFragment<UsernameLoginRequest, Account>
{
	/**
	 * Rebuilds the step from the login request and account step that LoginStepMicroFragment
	 * parcels.
	 */
	public final static Creator<ProviderLoginMicroFragment> CREATOR = creator(ProviderLoginMicroFragment.class, ProviderLoginMicroFragment::new);


	public ProviderLoginMicroFragment(UsernameLoginRequest request, FragmentFactory<Account> accountStep)
	{
		super(request, accountStep);
	}


	@Override
	public String title(Context context)
	{
		return context.getString(R.string.smoothsetup_wizard_title_login);
	}


	@Override
	public boolean skipOnBack()
	{
		// The other login steps return true, so back from any later step stops here, where the
		// user can correct the input.
		return false;
	}


	@Override
	public Fragment fragment(Context context, @Nullable MicroFragmentHost host)
	{
		return new LoginFragment();
	}


	public final static class LoginFragment extends Fragment
	{
		private EditText mUrl;
		private EditText mUsername;
		private EditText mPassword;
		private TextInputLayout mPasswordLayout;
		private View mButton;


		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.smoothsetup_provider_login, container, false);
			mUrl = view.findViewById(R.id.url_input);
			mUsername = view.findViewById(R.id.username_input);
			mPassword = view.findViewById(R.id.password_input);
			mPasswordLayout = view.findViewById(R.id.password_input_layout);
			mButton = view.findViewById(R.id.button);
			// The button is disabled while a login is running and re-enabled on failure.
			mButton.setOnClickListener(button -> login());
			return view;
		}


		@Override
		public void onCreate(@Nullable Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// the validation step goes back to this step when the server refused the login
			getParentFragmentManager().setFragmentResultListener(ValidateCustomMicroFragment.RESULT_LOGIN_FAILED, this, (key, result) ->
			{
				// A listener tied to this fragment's lifecycle gets the result only once the
				// fragment is started, so the views set in onCreateView already exist.
				mPasswordLayout.setError(getString(R.string.smoothsetup_error_authentication));
				mButton.setEnabled(true);
			});
		}


		private void login()
		{
			final Context context = requireContext();
			final FragmentEnvironment<UsernameLoginRequest> environment = new FragmentEnvironment<>(this);
			final ProviderLoginMicroFragment microFragment = (ProviderLoginMicroFragment) environment.microFragment();
			final String url = mUrl.getText().toString();
			// The user name and password go into q exactly as typed, without trimming.
			final q credentials = new q(mUsername.getText().toString(), mPassword.getText().toString());
			// Clears an earlier error and blocks a second tap until this login fails.
			mPasswordLayout.setError(null);
			mButton.setEnabled(false);
			try
			{
				// a custom server: its address serves all services
				JSONArray services = new JSONArray();
				for (String serviceType : new String[] { "caldav", "carddav", "com.taltevel.authenticate" })
				{
					// Each entry names itself after its type; for example, the caldav entry has
					// service-type caldav, name caldav and the entered address as its uri.
					services.put(new JSONObject().put("service-type", serviceType).put("name", serviceType).put("uri", url));
				}
				// The id is com.taltevel.manual: followed by the address, so two logins to the
				// same address give providers with the same id; last-modified is fixed.
				final i provider = new i(new JSONObject().put("id", "com.taltevel.manual:" + url).put("name", url)
					.put("last-modified", "1970-01-01T00:00:00Z").put("services", services));
				LoginRequest login = new LoginRequest()
				{
					@Override
					public Account account()
					{
						// A new BasicAccount is made on each call, named by credentials.r() and
						// tied to the provider built above.
						return new BasicAccount(credentials.r().toString(), provider);
					}


					@Override
					public q credentials()
					{
						return credentials;
					}


					@Override
					public Bundle settings()
					{
						// This form supplies no extra settings.
						return Bundle.EMPTY;
					}


					@Override
					public Box<LoginRequest> boxed()
					{
						// AccountDetailsBox is what the following steps parcel to carry this
						// login.
						return new AccountDetailsBox(this);
					}
				};
				// the server checks the login, the provider verifies the credentials, the app asks to keep running, then the account is written
				environment.host().execute(context, new ForwardTransition<>(
					new ValidateCustomAccountLogin(new VerifyLogin(new RequestUnusedAppRestrictions<>(new UpdateAccount(microFragment.mNext))))
						.createFragment(context, login)));
			}
			catch (Exception e)
			{
				// Any exception thrown while building the provider or making the next step shows
				// the same authentication error and enables the button again.
				mPasswordLayout.setError(context.getString(R.string.smoothsetup_error_authentication));
				mButton.setEnabled(true);
			}
		}
	}
}

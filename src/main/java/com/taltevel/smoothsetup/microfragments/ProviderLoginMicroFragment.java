package com.taltevel.smoothsetup.microfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.taltevel.smoothsetup.R;
import com.taltevel.smoothsetup.model.Account;
import com.taltevel.smoothsetup.services.AccountService;
import com.taltevel.smoothsetup.services.delegating.DelegatingValidationService;
import com.taltevel.smoothsetup.utils.LoginRequest;
import com.taltevel.smoothsetup.utils.UsernameLoginRequest;

import app.base.binding.service.impl.ServiceBinder;
import d.b.a.b.a.i;
import h.a.a.fragment.FragmentFactory;
import h.a.j.f.a.q;

import org.dmfs.android.microfragments.FragmentEnvironment;
import org.dmfs.android.microfragments.MicroFragment;
import org.dmfs.android.microfragments.MicroFragmentHost;
import org.dmfs.android.microfragments.transitions.ForwardTransition;
import org.dmfs.android.microwizard.box.ParcelableValue;
import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The login step: the user enters the address of the server, the user name and the password. The validation service checks them at
 * the server, the account service creates the account and the wizard moves on to the account step. If the check fails the step stays
 * and shows the error.
 */
public final class ProviderLoginMicroFragment implements MicroFragment<UsernameLoginRequest>
{
	public final static Parcelable.Creator<ProviderLoginMicroFragment> CREATOR = new Parcelable.Creator<ProviderLoginMicroFragment>()
	{
		@Override
		public ProviderLoginMicroFragment createFromParcel(Parcel source)
		{
			UsernameLoginRequest request = new ParcelableValue<UsernameLoginRequest>(source).value();
			return new ProviderLoginMicroFragment(request, new ParcelableValue<FragmentFactory<Account>>(source).value());
		}


		@Override
		public ProviderLoginMicroFragment[] newArray(int size)
		{
			return new ProviderLoginMicroFragment[size];
		}
	};

	private final static long BIND_TIMEOUT = 10000;

	private final UsernameLoginRequest mRequest;
	private final FragmentFactory<Account> mAccountStep;


	public ProviderLoginMicroFragment(UsernameLoginRequest request, FragmentFactory<Account> accountStep)
	{
		mRequest = request;
		mAccountStep = accountStep;
	}


	@Override
	public String title(Context context)
	{
		return context.getString(R.string.smoothsetup_wizard_title_login);
	}


	@Override
	public boolean skipOnBack()
	{
		return false;
	}


	@Override
	public Fragment fragment(Context context, @Nullable MicroFragmentHost host)
	{
		return new LoginFragment();
	}


	@Override
	public UsernameLoginRequest parameter()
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
		dest.writeParcelable(mAccountStep.boxed(), flags);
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
			mButton.setOnClickListener(button -> login());
			return view;
		}


		private void login()
		{
			final Context context = requireContext().getApplicationContext();
			final FragmentEnvironment<UsernameLoginRequest> environment = new FragmentEnvironment<>(this);
			final ProviderLoginMicroFragment microFragment = (ProviderLoginMicroFragment) environment.microFragment();
			final String url = mUrl.getText().toString();
			final q credentials = new q(mUsername.getText().toString(), mPassword.getText().toString());
			final Handler handler = new Handler(Looper.getMainLooper());
			mPasswordLayout.setError(null);
			mButton.setEnabled(false);
			// binding waits for the main thread, so the checks run on a worker
			new Thread(() ->
			{
				try
				{
					// a custom server: its address serves all services
					JSONArray services = new JSONArray();
					for (String serviceType : new String[] { "caldav", "carddav", "com.taltevel.authenticate" })
					{
						services.put(new JSONObject().put("service-type", serviceType).put("name", serviceType).put("uri", url));
					}
					i provider = new i(new JSONObject().put("id", "com.taltevel.manual:" + url).put("name", url)
						.put("last-modified", "1970-01-01T00:00:00Z").put("services", services));

					ServiceBinder<DelegatingValidationService.Validator> validation = new ServiceBinder<>(context,
						new Intent("com.taltevel.action.VALIDATION_SERVICE").setPackage(context.getPackageName()),
						binder -> (DelegatingValidationService.Validator) binder);
					LoginRequest login;
					try
					{
						login = validation.service(BIND_TIMEOUT).validate(provider, credentials);
					}
					finally
					{
						validation.disconnect();
					}

					ServiceBinder<AccountService> accounts = new ServiceBinder<>(context,
						new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(context.getPackageName()), AccountService.Stub::asInterface);
					try
					{
						Bundle extras = new Bundle();
						extras.putParcelable("account", login.account());
						extras.putParcelable("credentials", login.credentials());
						extras.putBundle("settings", login.settings());
						accounts.service(BIND_TIMEOUT).createAccount(extras);
					}
					finally
					{
						accounts.disconnect();
					}
					handler.post(() -> environment.host().execute(context,
						new ForwardTransition<>(microFragment.mAccountStep.createFragment(context, login.account()))));
				}
				catch (Exception e)
				{
					handler.post(() ->
					{
						mPasswordLayout.setError(context.getString(R.string.smoothsetup_error_authentication));
						mButton.setEnabled(true);
					});
				}
			}).start();
		}
	}
}

/*
 * Runs the wizard step that stores an accepted login in the account service. Its fragment binds
 * the service by action and turns the binder into an AccountService with
 * AccountService.Stub.asInterface. call packs the login into one Bundle and asks AccountManager
 * whether an Android account with the login's id and the app's account type is present. It then
 * picks updateCredentials or createAccount and returns the login's own account. failed only
 * changes the message text, so it needs onCreateView to have set mMessage before it runs.
 */
package com.taltevel.smoothsetup.microfragments;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taltevel.android.core.StringResourceIds;
import com.taltevel.smoothsetup.R;
import com.taltevel.smoothsetup.model.Account;
import com.taltevel.smoothsetup.services.AccountService;
import com.taltevel.smoothsetup.utils.LoginRequest;

import h.a.a.fragment.FragmentFactory;

import java.util.Arrays;

import org.dmfs.android.microfragments.MicroFragmentHost;


/**
 * Writes the account of a login through the account service: it creates the account, or sets the new credentials and settings of an
 * account that exists already. Then it moves on to the account step.
 */
public final class UpdateAccountMicroFragment extends LoginStepMicroFragment<LoginRequest, Account>
{
	public final static Creator<UpdateAccountMicroFragment> CREATOR = creator(UpdateAccountMicroFragment.class, UpdateAccountMicroFragment::new);


	public UpdateAccountMicroFragment(LoginRequest request, FragmentFactory<Account> accountStep)
	{
		super(request, accountStep);
	}


	@Override
	public String title(Context context)
	{
		return context.getString(R.string.smoothsetup_wizard_title_completing_setup);
	}


	@Override
	public Fragment fragment(Context context, @Nullable MicroFragmentHost host)
	{
		return new UpdateAccountFragment();
	}


	public final static class UpdateAccountFragment extends ServiceCallFragment<AccountService, Account>
	{
		/**
		 * Set in onCreateView and read by failed, which therefore needs the view to exist first.
		 */
		private TextView mMessage;


		public UpdateAccountFragment()
		{
			super("com.taltevel.action.ACCOUNT_SERVICE", AccountService.Stub::asInterface);
		}


		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
		{
			View view = super.onCreateView(inflater, container, savedInstanceState);
			mMessage = view.findViewById(R.id.message);
			return view;
		}


		@Override
		Account call(Context context, AccountService accounts, LoginRequest login) throws Exception
		{
			Bundle extras = new Bundle();
			extras.putParcelable("account", login.account());
			extras.putParcelable("credentials", login.credentials());
			extras.putBundle("settings", login.settings());
			// android.accounts.Account equality compares name and type, so an account named
			// "user1" matches only an existing "user1" of the app's own type, never one of another
			// app.
			android.accounts.Account account = new android.accounts.Account(login.account().accountId(),
				context.getString(StringResourceIds.account_type));
			if (Arrays.asList(AccountManager.get(context).getAccountsByType(account.type)).contains(account))
			{
				accounts.updateCredentials(extras);
			}
			else
			{
				accounts.createAccount(extras);
			}
			// Returns the account from the input login, not anything the service reports back.
			return login.account();
		}


		@Override
		void failed(Context context, MicroFragmentHost host)
		{
			mMessage.setText(R.string.smoothsetup_wizard_title_error);
		}
	}
}

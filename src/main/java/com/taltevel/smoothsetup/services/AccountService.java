package com.taltevel.smoothsetup.services;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.taltevel.smoothsetup.model.BasicAccount;


/**
 * The interface of the in-app account service (action <code>com.taltevel.action.ACCOUNT_SERVICE</code>), which tells the sync adapters and
 * other components the provider and services of an account.
 */
public interface AccountService extends IInterface
{
	/**
	 * Returns the {@link BasicAccount} of the given Android account.
	 *
	 * @throws RemoteException
	 * 		if the account data can not be provided.
	 */
	BasicAccount getAccount(Account account) throws RemoteException;

	/**
	 * Creates the account given by the extras <code>account</code> ({@link com.taltevel.smoothsetup.model.Account}), <code>credentials</code>
	 * and <code>settings</code>.
	 */
	void createAccount(Bundle extras) throws RemoteException;

	/**
	 * Sets new credentials and settings of the account given by the extras, in the form {@link #createAccount(Bundle)} takes.
	 */
	void updateCredentials(Bundle extras) throws RemoteException;

	/**
	 * The binder of an account service. The service runs in the process of the app that binds it, so {@link #asInterface(IBinder)} returns
	 * the service's own binder and the results are passed by reference.
	 */
	abstract class Stub extends Binder implements AccountService
	{
		private final static String DESCRIPTOR = "com.taltevel.smoothsetup.services.AccountService";


		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}


		/**
		 * Returns the {@link AccountService} of the given binder.
		 *
		 * @throws IllegalArgumentException
		 * 		if the binder is not an account service of this process.
		 */
		public static AccountService asInterface(IBinder binder)
		{
			IInterface service = binder.queryLocalInterface(DESCRIPTOR);
			if (!(service instanceof AccountService))
			{
				throw new IllegalArgumentException("not an account service of this process: " + binder);
			}
			return (AccountService) service;
		}


		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}

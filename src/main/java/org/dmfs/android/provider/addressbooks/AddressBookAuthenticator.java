/*
 * Implements the account authenticator for address book accounts. addAccount does not create an
 * account itself: it returns an intent that sends an INSERT to this app's address book provider
 * and carries the authenticator response so the result can be set later. getAuthToken finds the
 * one address book that owns the given account and forwards the token request to that address
 * book's primary account through AccountManager. confirmCredentials, editProperties and
 * updateCredentials report an unsupported operation, and hasFeatures answers false to every
 * request.
 */
package org.dmfs.android.provider.addressbooks;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import h.a.a.g.RowSnapshot;

import shared.lib.android.queries.EntityQuery;

import java.io.IOException;
import java.util.Locale;

/**
 * Stub Authenticator for address books. Returns an appropriate intent for creating accounts.
 */
public class AddressBookAuthenticator extends AbstractAccountAuthenticator
{

	private final Context mContext;


	public AddressBookAuthenticator(Context context)
	{
		super(context);
		mContext = context;
	}


	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
	{
		// This call is made to create a new address book.

		// Create an intent that sends an INSERT request to our address book provider.
		Intent i = new Intent(Intent.ACTION_INSERT);
		// Restricting the intent to this package means only this app can handle the insert.
		i.setPackage(mContext.getPackageName());
		i.setData(AddressbookUris.AddressbooksUri.getAddressbooksUri(AddressbookProvider.getProviderAuthority(mContext)));
		// add the authenticator response so we can set the result later on
		i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle b = new Bundle();
		// The bundle holds only KEY_INTENT, so the AccountManager starts the intent and the
		// account is created by whatever handles it.
		b.putParcelable(AccountManager.KEY_INTENT, i);
		return b;
	}


	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
	{
		Bundle b = new Bundle();
		// The same unsupported-operation error is returned by editProperties and
		// updateCredentials.
		b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
		return b;
	}


	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
	{
		Bundle b = new Bundle();
		b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
		return b;
	}


	@Override
	public String getAuthTokenLabel(String authTokenType)
	{
		// No label is offered for any token type.
		return null;
	}


	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
	{
		Bundle b = new Bundle();
		// No feature is reported as supported, whatever features are asked for.
		b.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return b;
	}


	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	{
		// iterate the address books of the given account, reading the name and type of their primary account
		h.a.a.g.ClosableIterator addressbooks = new h.a.a.g.i.QueriedRows<>(new EntityQuery<>(mContext), new h.a.a.g.d.ColumnProjection<>("account_name", "account_type"),
			new h.a.a.g.c.AllOfSelection<>(new h.a.a.g.c.EqualsSelection<>("_account_name", account.name), new h.a.a.g.c.EqualsSelection<>("_account_type", account.type))).iterator();
		// The bundle is filled by one of the branches or by a catch block, and it is returned only
		// after the iterator has been closed.
		Bundle b = new Bundle();
		try
		{
			// If no address book matches, the account is unknown to the provider and this is
			// reported as bad arguments rather than thrown.
			if (!addressbooks.hasNext())
			{
				b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
			}
			else
			{
				RowSnapshot addressbook = (RowSnapshot) addressbooks.next();
				// A second row would make the lookup ambiguous. That case is thrown as an
				// exception instead of being written to the bundle, and the finally block still
				// closes the iterator.
				if (addressbooks.hasNext())
				{
					throw new IllegalStateException(String.format(Locale.ENGLISH, "Multiple address books share the same account %s", account.toString()));
				}
				// The token is requested for this primary account, not for the address book
				// account that was passed in.
				Account ac = new Account((String) addressbook.values().getValue("account_name", value -> value).value(),
					(String) addressbook.values().getValue("account_type", value -> value).value());
				b.putString(AccountManager.KEY_ACCOUNT_NAME, ac.name);
				b.putString(AccountManager.KEY_ACCOUNT_TYPE, ac.type);
				// With notifyAuthFailure set to false, the call blocks this thread until the
				// primary account's authenticator answers and posts no notification on failure.
				// Its checked exceptions are handled by the catch blocks below.
				b.putString(AccountManager.KEY_AUTHTOKEN,
					AccountManager.get(mContext).blockingGetAuthToken(ac, authTokenType, false));
			}
		}
		catch (OperationCanceledException e)
		{
			// Each checked failure of the token request is mapped to an AccountManager error code
			// and a short message instead of being propagated.
			b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_CANCELED);
			b.putString(AccountManager.KEY_ERROR_MESSAGE, "Operation cancelled");
		}
		catch (IOException e)
		{
			b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
			b.putString(AccountManager.KEY_ERROR_MESSAGE, "IOException");
		}
		catch (AuthenticatorException e)
		{
			b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
			b.putString(AccountManager.KEY_ERROR_MESSAGE, "AuthenticatorException");
		}
		finally
		{
			try
			{
				// Closing in finally releases the query even when the duplicate check throws. If
				// close itself fails, its IllegalStateException replaces any pending result or
				// exception.
				addressbooks.close();
			}
			catch (IOException e)
			{
				throw new IllegalStateException("Can't close cursor.");
			}
		}

		return b;
	}


	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
	{
		Bundle b = new Bundle();
		b.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
		return b;
	}
}

/*
 * Parcels a LoginRequest as three fields: account, credentials and settings, in that order. The
 * creator reads them back in the same order and wraps them in an anonymous LoginRequest. That
 * rebuilt request's boxed() makes a fresh box around itself, so it can be parceled again. value()
 * hands back the wrapped request unchanged.
 */
package com.taltevel.smoothsetup.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.smoothsetup.model.Account;

import h.a.j.f.a.q;

import org.dmfs.android.microwizard.box.Box;


/**
 * The {@link Box} of a {@link LoginRequest}: it writes the account, the credentials and the settings.
 */
public final class AccountDetailsBox implements Box<LoginRequest>
{
	public final static Parcelable.Creator<AccountDetailsBox> CREATOR = new Parcelable.Creator<AccountDetailsBox>()
	{
		@Override
		public AccountDetailsBox createFromParcel(Parcel source)
		{
			// The creator's class loader is passed so that the concrete Account and credential
			// classes inside the parcel can be found.
			final Account account = source.readParcelable(getClass().getClassLoader());
			final q credentials = source.readParcelable(getClass().getClassLoader());
			final Bundle settings = source.readBundle(getClass().getClassLoader());
			return new AccountDetailsBox(new LoginRequest()
			{
				@Override
				public Account account()
				{
					return account;
				}


				@Override
				public q credentials()
				{
					return credentials;
				}


				@Override
				public Bundle settings()
				{
					return settings;
				}


				@Override
				public Box<LoginRequest> boxed()
				{
					return new AccountDetailsBox(this);
				}
			});
		}


		@Override
		public AccountDetailsBox[] newArray(int size)
		{
			return new AccountDetailsBox[size];
		}
	};

	private final LoginRequest mRequest;


	public AccountDetailsBox(LoginRequest request)
	{
		mRequest = request;
	}


	@Override
	public LoginRequest value()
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
		// The write order must stay in step with createFromParcel, which reads the fields by
		// position.
		dest.writeParcelable(mRequest.account(), flags);
		dest.writeParcelable(mRequest.credentials(), flags);
		dest.writeBundle(mRequest.settings());
	}
}

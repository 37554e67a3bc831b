package com.taltevel.smoothsetup.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.dmfs.android.microwizard.box.Box;
import org.dmfs.android.microwizard.box.Boxable;


/**
 * A request to log in with a user name and a password at a server whose address the user enters.
 */
public final class UsernameLoginRequest implements Boxable<UsernameLoginRequest>, Box<UsernameLoginRequest>
{
	public final static Parcelable.Creator<UsernameLoginRequest> CREATOR = new Parcelable.Creator<UsernameLoginRequest>()
	{
		@Override
		public UsernameLoginRequest createFromParcel(Parcel source)
		{
			return new UsernameLoginRequest();
		}


		@Override
		public UsernameLoginRequest[] newArray(int size)
		{
			return new UsernameLoginRequest[size];
		}
	};


	@Override
	public Box<UsernameLoginRequest> boxed()
	{
		return this;
	}


	@Override
	public UsernameLoginRequest value()
	{
		return this;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// nothing to write
	}
}

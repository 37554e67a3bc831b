/*
 * Holds an account name and its provider and carries both across parcels. writeToParcel writes the
 * name, then the provider as a JSON string made by ApiPinger. The creator reads them back in that
 * order, parses the JSON and hands it to i. Failures in either direction become unchecked
 * exceptions.
 */
package com.taltevel.smoothsetup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.android.core.services.ApiPinger;

import app.model.errors.ModelException;
import d.b.a.b.a.i;
import d.b.a.b.d_2;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * An account as the account service knows it: a name and the provider of its services.
 */
public final class BasicAccount implements Account
{
	/**
	 * The provider goes into the parcel in its JSON form, as the account service stores it.
	 */
	public final static Parcelable.Creator<BasicAccount> CREATOR = new Parcelable.Creator<BasicAccount>()
	{
		@Override
		public BasicAccount createFromParcel(Parcel source)
		{
			String name = source.readString();
			try
			{
				return new BasicAccount(name, new i(new JSONObject(source.readString())));
			}
			catch (JSONException | ModelException e)
			{
				// A provider string that doesn't parse makes unparceling fail instead of yielding
				// an account without a provider.
				throw new IllegalArgumentException("Can't read provider data.", e);
			}
		}


		@Override
		public BasicAccount[] newArray(int size)
		{
			return new BasicAccount[size];
		}
	};

	private final String mName;
	private final d_2 mProvider;


	public BasicAccount(String name, d_2 provider)
	{
		mName = name;
		mProvider = provider;
	}


	/**
	 * Returns the same object as provider().
	 */
	public d_2 getProvider()
	{
		return mProvider;
	}


	@Override
	public String accountId()
	{
		return mName;
	}


	@Override
	public d_2 provider()
	{
		return mProvider;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mName);
		try
		{
			dest.writeString(new ApiPinger().serializeProvider(mProvider));
		}
		catch (JSONException | ModelException e)
		{
			// Thrown unchecked because writeToParcel cannot declare the checked exceptions.
			throw new IllegalStateException("Can't write provider data.", e);
		}
	}
}

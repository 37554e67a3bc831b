package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that builds an OAuth2Secret through its no-argument constructor and then fills it by
 * calling readFromParcel on the parcel.
 */
class OAuth2SecretCreator implements Parcelable.Creator<OAuth2Secret>
{

	public OAuth2Secret createFromParcel(Parcel in)
	{
		OAuth2Secret credentials = new OAuth2Secret();
		credentials.readFromParcel(in);
		return credentials;
	}


	public OAuth2Secret[] newArray(int size)
	{
		return new OAuth2Secret[size];
	}

}

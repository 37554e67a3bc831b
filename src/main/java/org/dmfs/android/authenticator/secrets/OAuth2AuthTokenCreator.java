package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recreates an OAuth2AuthToken from a parcel via the empty constructor, then restores its state
 * with readFromParcel.
 */
class OAuth2AuthTokenCreator implements Parcelable.Creator<OAuth2AuthToken>
{

	public OAuth2AuthToken createFromParcel(Parcel in)
	{
		OAuth2AuthToken credentials = new OAuth2AuthToken();
		credentials.readFromParcel(in);
		return credentials;
	}


	public OAuth2AuthToken[] newArray(int size)
	{
		return new OAuth2AuthToken[size];
	}

}

package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unmarshals a UserCredentialsAuthToken by constructing an empty instance and letting
 * readFromParcel restore the username, password and domain state.
 */
class UserCredentialsAuthTokenCreator implements Parcelable.Creator<UserCredentialsAuthToken>
{

	public UserCredentialsAuthToken createFromParcel(Parcel in)
	{
		UserCredentialsAuthToken credentials = new UserCredentialsAuthToken();
		credentials.readFromParcel(in);
		return credentials;
	}


	public UserCredentialsAuthToken[] newArray(int size)
	{
		return new UserCredentialsAuthToken[size];
	}

}

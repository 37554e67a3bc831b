package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a UserCredentialsSecret from a parcel using the empty constructor and readFromParcel,
 * and returns correctly typed arrays.
 */
class UserCredentialsSecretCreator implements Parcelable.Creator<UserCredentialsSecret>
{

	public UserCredentialsSecret createFromParcel(Parcel in)
	{
		UserCredentialsSecret credentials = new UserCredentialsSecret();
		credentials.readFromParcel(in);
		return credentials;
	}


	public UserCredentialsSecret[] newArray(int size)
	{
		return new UserCredentialsSecret[size];
	}

}

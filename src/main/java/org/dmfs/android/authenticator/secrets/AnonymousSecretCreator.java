/*
 * Recreates an AnonymousSecret from a parcel by calling its empty constructor and then
 * readFromParcel; newArray sizes typed arrays.
 */
package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

class AnonymousSecretCreator implements Parcelable.Creator<AnonymousSecret>
{

	public AnonymousSecret createFromParcel(Parcel in)
	{
		AnonymousSecret credentials = new AnonymousSecret();
		credentials.readFromParcel(in);
		return credentials;
	}


	public AnonymousSecret[] newArray(int size)
	{
		return new AnonymousSecret[size];
	}

}

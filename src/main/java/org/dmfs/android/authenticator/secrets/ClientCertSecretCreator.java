package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ClientCertSecret from a parcel using its empty constructor and readFromParcel, and
 * allocates typed arrays.
 */
class ClientCertSecretCreator implements Parcelable.Creator<ClientCertSecret>
{

	public ClientCertSecret createFromParcel(Parcel in)
	{
		ClientCertSecret credentials = new ClientCertSecret();
		credentials.readFromParcel(in);
		return credentials;
	}


	public ClientCertSecret[] newArray(int size)
	{
		return new ClientCertSecret[size];
	}

}

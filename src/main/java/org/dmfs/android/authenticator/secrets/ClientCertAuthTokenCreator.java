package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unmarshals a ClientCertAuthToken by creating it through the no-argument constructor and then
 * reading its state with readFromParcel.
 */
class ClientCertAuthTokenCreator implements Parcelable.Creator<ClientCertAuthToken>
{

	public ClientCertAuthToken createFromParcel(Parcel in)
	{
		ClientCertAuthToken credentials = new ClientCertAuthToken();
		credentials.readFromParcel(in);
		return credentials;
	}


	public ClientCertAuthToken[] newArray(int size)
	{
		return new ClientCertAuthToken[size];
	}

}

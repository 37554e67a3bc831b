/*
 * Parcelable creator for AnonymousAuthToken. It builds the token with the package-private
 * no-argument constructor, then lets readFromParcel restore its state from the parcel.
 */
package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

class AnonymousAuthTokenCreator implements Parcelable.Creator<AnonymousAuthToken>
{

	public AnonymousAuthToken createFromParcel(Parcel in)
	{
		AnonymousAuthToken credentials = new AnonymousAuthToken();
		credentials.readFromParcel(in);
		return credentials;
	}


	public AnonymousAuthToken[] newArray(int size)
	{
		return new AnonymousAuthToken[size];
	}

}

package org.dmfs.android.authenticator.secrets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that restores an MMeAuthToken from a parcel through the no-argument constructor followed
 * by readFromParcel.
 */
class MMeAuthTokenCreator implements Parcelable.Creator<MMeAuthToken>
{

	public MMeAuthToken createFromParcel(Parcel in)
	{
		MMeAuthToken credentials = new MMeAuthToken();
		credentials.readFromParcel(in);
		return credentials;
	}


	public MMeAuthToken[] newArray(int size)
	{
		return new MMeAuthToken[size];
	}

}

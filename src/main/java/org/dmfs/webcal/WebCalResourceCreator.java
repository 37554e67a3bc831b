package org.dmfs.webcal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link Parcelable.Creator} for {@link WebCalResource} that creates the objects from {@link Parcel}s.
 */
class WebCalResourceCreator implements Parcelable.Creator<WebCalResource>
{

	@Override
	public WebCalResource createFromParcel(Parcel p)
	{
		WebCalResource result = new WebCalResource();
		// readFromParcel must read fields in the same order the object was written to the Parcel.
		result.readFromParcel(p);

		return result;
	}


	@Override
	public WebCalResource[] newArray(int size)
	{
		return new WebCalResource[size];
	}
}

/*
 * Holds a user name and a password, and can be passed between Android components as a Parcelable.
 */
package h.a.j.f.a;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A user name and a password.
 */
public final class q implements Parcelable
{
	public final static Parcelable.Creator<q> CREATOR = new Parcelable.Creator<q>()
	{
		@Override
		public q createFromParcel(Parcel source)
		{
			// Fields are read back in the same order writeToParcel writes them: user name first,
			// then password.
			return new q(source.readString(), source.readString());
		}


		@Override
		public q[] newArray(int size)
		{
			return new q[size];
		}
	};

	private final CharSequence mUserName;
	private final CharSequence mPassword;


	public q(CharSequence userName, CharSequence password)
	{
		mUserName = userName;
		mPassword = password;
	}


	public CharSequence r()
	{
		return mUserName;
	}


	public CharSequence f()
	{
		return mPassword;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The CharSequence values are flattened to String, so after unparcelling both are plain
		// Strings.
		dest.writeString(mUserName.toString());
		dest.writeString(mPassword.toString());
	}
}

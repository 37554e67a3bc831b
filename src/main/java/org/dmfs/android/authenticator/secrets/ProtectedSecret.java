package org.dmfs.android.authenticator.secrets;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.dmfs.android.authenticator.provider.CodecLocator;

/**
 * A set of values that is kept in a protected string. The string starts with the type of the secret, followed by a colon and the values, run through the
 * {@link CodecLocator}'s codec. Its {@link #toString()} is what gets stored in the Account Manager.
 * <p>
 * An object created from a protected string knows no values until {@link #unlock(Context)} has been called.
 * </p>
 */
public abstract class ProtectedSecret implements Parcelable
{
	/**
	 * The protected string, including the type prefix.
	 */
	private String mProtectedSecret;


	protected ProtectedSecret()
	{
		/*
		 * This is needed to create the object unmarshalling parcels
		 */
	}


	/**
	 * Protects the given values. A value is stored as its string form, <code>null</code> is kept as <code>null</code>.
	 */
	protected ProtectedSecret(Context context, Object... values)
	{
		StringBuilder unprotected = new StringBuilder(64);
		for (int i = 0; i < values.length; ++i)
		{
			if (i > 0)
			{
				unprotected.append(',');
			}
			// "=" marks a present value, so an empty value and null stay apart
			if (values[i] != null)
			{
				unprotected.append('=').append(Uri.encode(values[i].toString()));
			}
		}
		mProtectedSecret = getType() + ":" + CodecLocator.INSTANCE.encode(context, unprotected.toString(), getType());
	}


	/**
	 * Takes a protected string as returned by {@link #toString()}.
	 * 
	 * @throws IllegalArgumentException
	 *             if the string does not hold a secret of this type.
	 */
	protected ProtectedSecret(String protectedSecret)
	{
		if (protectedSecret == null || !protectedSecret.startsWith(getType() + ":"))
		{
			throw new IllegalArgumentException("not a secret of type " + getType());
		}
		mProtectedSecret = protectedSecret;
	}


	/**
	 * Splits an unprotected string into its values.
	 * 
	 * @param unprotected
	 *            The unprotected string.
	 * @param count
	 *            The number of values the string must hold.
	 * @return An array of <code>count</code> values.
	 * @throws IllegalArgumentException
	 *             if the string doesn't hold exactly <code>count</code> values.
	 */
	public static String[] split(String unprotected, int count)
	{
		String[] values = unprotected.split(",", -1);
		if (values.length != count)
		{
			throw new IllegalArgumentException("expected " + count + " values, got " + values.length);
		}
		for (int i = 0; i < count; ++i)
		{
			if (values[i].isEmpty())
			{
				values[i] = null;
			}
			else if (values[i].charAt(0) == '=')
			{
				values[i] = Uri.decode(values[i].substring(1));
			}
			else
			{
				throw new IllegalArgumentException("malformed value at position " + i);
			}
		}
		return values;
	}


	/**
	 * Reveals the values of this secret.
	 * 
	 * @param context
	 *            A {@link Context} to find the codec.
	 * @throws IllegalArgumentException
	 *             if the protected string can't be read.
	 */
	public void unlock(Context context)
	{
		parse(CodecLocator.INSTANCE.decode(context, mProtectedSecret.substring(getType().length() + 1), getType()));
	}


	/**
	 * Sets the fields of this secret from the unprotected string.
	 */
	protected abstract void parse(String unprotectedSecret);


	/**
	 * Returns the type of this secret. It prefixes the protected string, so it must not change.
	 */
	public abstract String getType();


	protected void readFromParcel(Parcel in)
	{
		mProtectedSecret = in.readString();
	}


	/**
	 * Only the protected string goes into the parcel, so the values need to be unlocked again.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mProtectedSecret);
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	/**
	 * Returns the protected string to store.
	 */
	@Override
	public String toString()
	{
		return mProtectedSecret;
	}
}

package org.dmfs.android.authenticator.provider;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A {@link Codec} that keeps stored values from being read at a glance: the UTF-8 bytes are XORed with the SHA-256 digest of the app's package name and the
 * provider id, then Base64 encoded. It is an obfuscation, not an encryption.
 */
public final class ObfuscatingCodec extends Codec
{

	private static byte[] keyOf(Context context, String providerId)
	{
		try
		{
			return MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + "/" + providerId).getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException("SHA-256 not available", e);
		}
	}


	/**
	 * XORs the data in place; running it twice with the same key gives the data back.
	 */
	private static byte[] xor(byte[] data, byte[] key)
	{
		for (int i = 0; i < data.length; ++i)
		{
			data[i] ^= key[i % key.length];
		}
		return data;
	}


	@Override
	public String encode(Context context, String input, String providerId)
	{
		return Base64.encodeToString(xor(input.getBytes(StandardCharsets.UTF_8), keyOf(context, providerId)), Base64.NO_WRAP);
	}


	/**
	 * @throws IllegalArgumentException
	 *             if the input is not Base64.
	 */
	@Override
	public String decode(Context context, String input, String providerId)
	{
		return new String(xor(Base64.decode(input, Base64.NO_WRAP), keyOf(context, providerId)), StandardCharsets.UTF_8);
	}
}

/*
 * Hex and XOR helpers for digests.
 */
package app.scan.rule.digest;

import java.math.BigInteger;

public class DigestUtil
{
	public static final byte[] seed = "acme".getBytes();

	public static String toHex(final byte[] bytes)
	{
		// Leading zero digits are dropped, so the output can be shorter than two digits per byte.
		return new BigInteger(1, bytes).toString(16);
	}

	public static byte[] xor(byte[] x, byte[] y)
	{
		// The result is as long as the shorter array.
		int len = Math.min(x.length, y.length);
		byte[] rv = new byte[len];
		for (int i = 0; i < len; i++)
		{
			rv[i] = (byte) (x[i] ^ y[i]);
		}
		return rv;
	}
}

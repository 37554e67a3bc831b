/*
 * Mutable holder for one rule's running digest. getDigest returns a copy, while setValue stores
 * the given array itself. equals compares the rule and the bytes, and hashCode uses the bytes
 * only, so equal values share a hash; toString prints hex.
 */
package app.scan.rule.digest;

import app.scan.rule.ScanRule;
import app.scan.rule.ScanValue;

import java.util.Arrays;

/**
 * A value holder for scan results.
 * 
 */
public final class DigestValue extends ScanValue<byte[]>
{
	private final DigestRule rule;
	/**
	 * Each XOR in DigestRule replaces this array rather than changing it in place.
	 */
	private byte[] digest;

	public DigestValue(DigestRule rule, byte[] digest)
	{
		this.rule = rule;
		this.digest = digest;
	}

	@Override
	public ScanRule<byte[]> getRule()
	{
		return this.rule;
	}

	@Override
	public void setValue(byte[] digest)
	{
		this.digest = digest;
	}

	public byte[] getDigest()
	{
		byte[] copy = new byte[digest.length];
		System.arraycopy(digest, 0, copy, 0, copy.length);
		return copy;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DigestValue))
		{
			return false;
		}

		DigestValue other = (DigestValue) obj;

		return this.rule.equals(other.rule) && (this.digest == null ? other.digest == null : Arrays.equals(this.digest, other.digest));
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(digest);
	}

	@Override
	public String toString()
	{
		return DigestUtil.toHex(digest);
	}
}

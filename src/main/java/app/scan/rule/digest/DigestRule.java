/*
 * Folds the digest of each line into a running value by XOR. createValue starts from the digest of
 * empty input; doMatch decodes the LineFilter text, hashes it with the configured algorithm (MD5
 * by default) and XORs the result in. Because XOR ignores order, the same lines give the same
 * value in any order, and a line seen twice cancels out. Lines the HashFilter accepts are skipped,
 * and doMatch returns true in every case, so the engine never drops a digest task as a non-match.
 */
package app.scan.rule.digest;

import app.filter.BufferedFilter;
import app.filter.FilterListener;
import app.filter.LineFilter;
import app.scan.rule.ScanRule;
import app.scan.rule.ScanTask;
import app.scan.rule.ScanValue;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A processor.
 * 
 */
public class DigestRule extends ScanRule<byte[]>
{
	private final MessageDigest messageDigest;
	private final byte[] emptyDigest;
	private final HashFilter filter;

	public DigestRule(HashFilter filter) throws NoSuchAlgorithmException
	{
		this("MD5", filter);
	}

	public DigestRule(String algorithm, HashFilter filter) throws NoSuchAlgorithmException
	{
		messageDigest = MessageDigest.getInstance(algorithm);
		// digest() with no input also resets the MessageDigest.
		emptyDigest = messageDigest.digest();
		this.filter = filter;
	}

	@Override
	public ScanValue<byte[]> createValue()
	{
		byte[] copy = new byte[emptyDigest.length];
		System.arraycopy(emptyDigest, 0, copy, 0, copy.length);

		return new DigestValue(this, copy);
	}

	@Override
	public ScanTask<byte[]> createTask(FilterListener listener)
	{
		return new DigestTask(listener, this);
	}

	@Override
	protected boolean doMatch(ScanValue<byte[]> value, ScanTask<byte[]> task, BufferedFilter result, int position)
	{
		try
		{
			LineFilter scanner = (LineFilter) result;
			DigestValue cs = (DigestValue) value;
			String exactMatch = scanner.decodeText();
			if (this.filter != null && this.filter.accepts(exactMatch))
			{
				return true;
			}
			// getBytes uses the platform default charset.
			byte[] digest = this.messageDigest.digest(exactMatch.getBytes()); // TODO other charsets
			cs.setValue(DigestUtil.xor(cs.getDigest(), digest));
		}
		catch (UnsupportedEncodingException e)
		{
			System.err.println("Unsupported encoding detected. exactMatch=" + new String(result.output()));
		}
		return true;
	}
}

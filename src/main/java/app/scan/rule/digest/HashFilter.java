package app.scan.rule.digest;

/**
 * Filters out strings that should not participate in the computation of the hash value of a DigestRule.
 * 
 */
public interface HashFilter
{
	/**
	 * Returning true keeps the string out of the DigestRule hash.
	 */
	public boolean accepts(String filenameWithPath);
}

package caldav;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

/**
 * A X509 host name verifier that reports a host name mismatch as {@link CertificateCarrierException}.
 */
public class DavCompatVerifier extends AbstractVerifier
{

	@Override
	public final String toString()
	{
		return "DAV_COMPAT";
	}


	@Override
	public void verify(String host, String[] cns, String[] subjectAlts) throws CertificateCarrierException
	{
		try
		{
			// false relaxes subdomain matching, so a wildcard name also covers nested subdomains.
			// Mismatches are rethrown with the host attached.
			verify(host, cns, subjectAlts, false);
		}
		catch (SSLException e)
		{
			throw new CertificateCarrierException("hostname missmatch", host, e);
		}
	}
}

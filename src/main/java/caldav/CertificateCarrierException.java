package caldav;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

/**
 * Carries a certificate that rises a SSL Exception
 */
public class CertificateCarrierException extends SSLException
{

	/**
	 * Null when built through the constructor that takes no certificate.
	 */
	private final X509Certificate certificate;
	private final String hostname;


	/**
	 * {@link SSLException} that carries the invalid certificate.
	 * 
	 * @param message
	 *            the error message.
	 * @param cause
	 *            the causing exception.
	 */
	public CertificateCarrierException(String message, String siteName, Throwable cause)
	{
		super(message, cause);
		hostname = siteName;
		// No certificate is given here, so getCertificate returns null for this instance.
		certificate = null;

	}


	/**
	 * {@link SSLException} that carries the invalid certificate.
	 * 
	 * @param message
	 *            the error message.
	 * @param cause
	 *            the causing exception.
	 * @param certificate
	 *            the invalid certificate.
	 */
	public CertificateCarrierException(String message, String siteName, X509Certificate certificate, Throwable cause)
	{
		super(message, cause);
		hostname = siteName;
		this.certificate = certificate;
	}


	/**
	 * @return The invalid certificate.
	 */
	public X509Certificate getCertificate()
	{
		// May be null, so callers must check before use.
		return certificate;
	}


}

/*
 * Keeps trusted certificates in a BKS KeyStore read from truststore.bks in the app's files
 * directory, starting empty when that file is absent. The store password is derived at
 * construction through CodecLocator and is used for both loading and saving. Certificates added
 * through addCertificate exist only in memory until save rewrites the whole file.
 */
package caldav;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.dmfs.android.authenticator.provider.CodecLocator;
import org.dmfs.utils.StringUtils;

/**
 * A BKS key store of trusted certificates, stored in the app's files directory.
 */
public class TrustStore
{
	private final static String seedKey = Base64.encodeToString("SEED_KEY_PLACEHOLDER".getBytes(), Base64.DEFAULT);
	private final char[] keyPassword;

	private final File trustStoreFile;
	public final KeyStore keyStore;


	public TrustStore(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException
	{
		// The same derived password must open the file here and write it in save. If it differs,
		// load fails on an existing file.
		keyPassword = CodecLocator.INSTANCE.decode(context, seedKey, "7gZp\u00f6iEB\u00d6DSJbzfTcosaudf").toCharArray();

		keyStore = KeyStore
				.getInstance("BKS");
		trustStoreFile = new File(context.getFilesDir(), "truststore.bks");
		// A missing file gives an empty store. A corrupt or unreadable file makes the constructor
		// throw.
		if (!trustStoreFile.isFile())
		{
			keyStore.load(null, keyPassword);
		}
		else
		{
			FileInputStream trustStoreStream = new FileInputStream(trustStoreFile);
			try
			{
				keyStore.load(trustStoreStream, keyPassword);
			}
			finally
			{
				trustStoreStream.close();
			}
		}
	}


	public TrustStore addCertificate(X509Certificate certificate) throws KeyStoreException
	{
		// The alias is the Base64 form, without line breaks, of an MD5 digest of the encoded
		// subject name. A second certificate with the same subject therefore replaces the first.
		keyStore.setEntry(Base64.encodeToString(StringUtils.digest("MD5", certificate.getSubjectX500Principal().getEncoded()), Base64.NO_WRAP),
				new KeyStore.TrustedCertificateEntry(certificate), new KeyStore.PasswordProtection(null));

		// Returning this lets several additions be chained before save.
		return this;
	}


	public void save() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		// Opening the stream truncates the file, so a failure in store can leave it empty. The
		// stream is closed either way.
		FileOutputStream trustStoreStream = new FileOutputStream(trustStoreFile);
		try
		{
			keyStore.store(trustStoreStream, keyPassword);
		}
		finally
		{
			trustStoreStream.close();
		}
	}
}

package caldav;

import android.os.Build;

import app.sync.log.Log2;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A {@link javax.net.ssl.X509TrustManager} that also trusts certificates in the application's key store and user-defined trusted certificates
 */
public class CustomTrustManager implements X509TrustManager
{
	/**
	 * Union of the system issuers and, when a key store is set, its issuers. Every setTrustStore
	 * call rebuilds it.
	 */
	private X509Certificate[] acceptedIssuers;

	private X509TrustManager systemTrustManager = null;

	private X509TrustManager customTrustManager = null;

	private Set<X509Certificate> trustedCerts = new HashSet<X509Certificate>();

	private KeyStore keyStore;

	/**
	 * Creates a new {@link CustomTrustManager} with the specified application key store assigned.
	 * 
	 * @param keyStore
	 *            the keystore containing the trusted keys for this app or null
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	public CustomTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException
	{
		// The system manager must exist before setTrustStore runs, because setTrustStore reads its
		// accepted issuers.
		systemTrustManager = createTrustManager(null);
		setTrustStore(keyStore);
	}

	private static X509TrustManager createTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException
	{
		// try to find the x509 trust manager that can verify the server's certificate
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null key store makes the factory fall back to the platform's default trust anchors.
		trustManagerFactory.init(keyStore);

		for (TrustManager trustManager : trustManagerFactory.getTrustManagers())
		{
			if (trustManager instanceof X509TrustManager)
			{
				// return the first X509TrustManager we find
				return (X509TrustManager) trustManager;
			}
		}

		// no suitable X509TrustManager found
		throw new NoSuchAlgorithmException("no X509TrustManager found");
	}

	private boolean containsCertificate(X509Certificate cert) throws KeyStoreException
	{
		// Returns false when no application key store is set, so callers need no null check.
		return keyStore != null && keyStore.getCertificateAlias(cert) != null;
	}

	/**
	 * Set the application key store.
	 * 
	 * @param keyStore
	 *            an application key store or null
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	public void setTrustStore(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException
	{
		// combine the default and app keystores into our own list of accepted issuers
		List<X509Certificate> acceptedIssuerList = new ArrayList<X509Certificate>();

		acceptedIssuerList.addAll(Arrays.asList(systemTrustManager.getAcceptedIssuers()));


		if (keyStore != null)
		{
			// Replaced on every call, so a later null key store drops the previous custom manager.
			customTrustManager = createTrustManager(keyStore);
			acceptedIssuerList.addAll(Arrays.asList(customTrustManager.getAcceptedIssuers()));
		}
		else
		{
			customTrustManager = null;
		}

		// update the keystore
		this.keyStore = keyStore;

		// update the array
		this.acceptedIssuers = acceptedIssuerList.toArray(new X509Certificate[acceptedIssuerList.size()]);
	}

	/**
	 * Adds the given certificate to the list of trusted certificates.
	 * 
	 * @param cert
	 *            the {@link X509Certificate} to trust
	 */
	public void addCertificate(X509Certificate cert)
	{
		// Consulted only for the leaf of server chains, never for client chains.
		trustedCerts.add(cert);
	}

	/**
	 * When true, server chains are not first checked against the system store.
	 */
	private boolean ignoreSystemStore = false;

	public void setStrictTrust(boolean ignoreSystemStore)
	{
		this.ignoreSystemStore = ignoreSystemStore;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		// Client chains are checked against the system store only.
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		// Checks run in order: the first verifier, then the app store, then on SDK below 14 any
		// chain member in the app key store, then a user-trusted leaf. If all fail, the first
		// verifier's exception is rethrown.
		CertificateException systemStoreException = null;
		try
		{
			X509TrustManager verifier = systemTrustManager;
			if (ignoreSystemStore)
			{
				Log2.debug("org.dmfs.dav.DavX509TrustManager", "not using system trust store");
				verifier = customTrustManager;
				// With no app store and the system store ignored, an empty PKCS12 store rejects
				// every chain here and leaves only the later fallbacks.
				if (verifier == null)
				{
					// no app trust store, verify against an empty one
					try
					{
						KeyStore emptyKeystore = KeyStore.getInstance("pkcs12");
						emptyKeystore.load(null, null);
						verifier = createTrustManager(emptyKeystore);
					}
					catch (Exception e)
					{
						throw new CertificateException("can build custom trust store", e);
					}
				}
			}

			verifier.checkServerTrusted(chain, authType);
			return;
		}
		catch (CertificateException e)
		{
			systemStoreException = e;
		}

		if (customTrustManager != null)
		{
			// try our app trust store
			try
			{
				customTrustManager.checkServerTrusted(chain, authType);
				return;
			}
			catch (CertificateException e)
			{
			}
		}

		if (Build.VERSION.SDK_INT < 14)
		{
			// on older platforms accept a chain that leads by valid signatures to a certificate of the app key store
			for (int i = 0; i < chain.length; i++)
			{
				try
				{
					if (containsCertificate(chain[i]))
					{
						for (int j = 0; j < i; j++)
						{
							chain[j].verify(chain[j + 1].getPublicKey());
						}
						return;
					}
				}
				catch (KeyStoreException e)
				{
					// ignore
				}
				catch (GeneralSecurityException e)
				{
					// ignore
				}
			}
		}

		// see if we have a similiar certificate stored
		X509Certificate remoteCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
			new ByteArrayInputStream(chain[0].getEncoded()));
		// Only the leaf, chain[0], is matched against the user-trusted certificates, so the chain
		// must not be empty.
		if (!trustedCerts.contains(remoteCert))
		{
			throw systemStoreException;
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return acceptedIssuers;
	}
}

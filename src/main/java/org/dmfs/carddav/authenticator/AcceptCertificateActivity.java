/*
 * Warns about an untrusted server certificate and asks whether to go on. onCreate reads the server
 * URI, the account and the certificate from the launching intent, then requests dialog 1929.
 * onCreateDialog builds that dialog from the account name, the server host and a certificate
 * summary with subject and issuer common names and a SHA-1 fingerprint. Yes, no and cancel each go
 * to their own listener.
 */
package org.dmfs.carddav.authenticator;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.carddav.lib.StyleResources;
import org.dmfs.utils.StringUtils;

/**
 * This activity asks the users whether he really wants to establish the untrusted SSL session.
 */
public final class AcceptCertificateActivity extends Activity
{

	Uri uri;
	Account account;
	X509Certificate certificate;


	private String sha1Fingerprint(X509Certificate cert)
	{
		try
		{
			// The certificate's encoded form is hashed with SHA1 and passed to StringUtils.toHex
			// with ":". Any failure gives an empty fingerprint instead of an exception.
			return StringUtils.toHex(":", StringUtils.digest("SHA1", cert.getEncoded()));
		}
		catch (Exception e)
		{
			return "";
		}

	}


	private String extractCommonName(X500Principal principal)
	{
		// Each comma-separated part starting with CN=, cn= or Cn= adds the text after those three
		// characters. Several matches are joined with no separator, and no match gives an empty
		// string. Example: "CN=example.org,O=Org" gives "example.org".
		String[] names = principal.getName().split(",");
		String commonName = "";
		for (String name : names)
		{
			if (name.startsWith("CN=") || name.startsWith("cn=") || name.startsWith("Cn="))
			{
				commonName += name.substring(3);
			}
		}
		return commonName;
	}


	private String describeCertificate(X509Certificate cert)
	{
		// A null certificate yields an empty description.
		return cert != null ? (getString(StringResourceIds.ssl_subject) + extractCommonName(cert.getSubjectX500Principal()) + "\n\n"
			+ getString(StringResourceIds.ssl_issuer) + extractCommonName(cert.getIssuerX500Principal()) + "\n\n"
			+ getString(StringResourceIds.ssl_sha1_fingerprint) + sha1Fingerprint(cert)) : "";
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		uri = intent.getData();
		account = (Account) intent.getParcelableExtra("org.dmfs.ACCOUNT");
		certificate = (X509Certificate) intent.getSerializableExtra("org.dmfs.CERT");

		// 1929 is the only id onCreateDialog builds a dialog for; any other id gets null.
		showDialog(1929);
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 1929:
				AlertDialog.Builder dialog;
				if (Build.VERSION.SDK_INT > 10)
				{
					dialog = new AlertDialog.Builder(this, StyleResources.Theme_Dialog);
				}
				else
				{
					dialog = new AlertDialog.Builder(this);
				}
				// Without a certificate the message ends with a fixed notice instead of the
				// details.
				String certInfo = (certificate != null && certificate instanceof X509Certificate) ? describeCertificate(certificate)
					: "Could not retrieve certificate.";
				dialog.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(StringResourceIds.dlg_warning))
					.setMessage(getString(StringResourceIds.certificate_error_connection_failed, account.name, uri.getHost()) + getString(StringResourceIds.dlg_ssl_error)
						+ certInfo).setPositiveButton(android.R.string.yes, new AcceptCertificateConfirmListener(this))
					.setNegativeButton(android.R.string.no, new AcceptCertificateCancelListener(this)).setOnCancelListener(new AcceptCertCancelListener(this));
				return dialog.create();
			default:
				return null;
		}
	}
}

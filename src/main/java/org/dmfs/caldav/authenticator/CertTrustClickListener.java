/*
 * Handles the user accepting a presented server certificate. It swaps dialog 5 for dialog 1 and
 * marks sslCertificate as the trusted certificate. It then adds that certificate to the TrustStore
 * and saves it, and decides whether later hostname checks must be skipped. Verification restarts
 * afterwards with the stored server URL and credentials, whether or not saving succeeded.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;
import android.net.Uri;

import caldav.SslSocketFactory;
import caldav.TrustStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

class CertTrustClickListener implements DialogInterface.OnClickListener {
  final AuthenticatorActivity activity;

  CertTrustClickListener(AuthenticatorActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    activity.removeDialog(5);
    activity.showDialog(1);
    // trustedCertificate is set before the store is touched, so the restarted verification trusts
    // this certificate even if saving it fails.
    activity.trustedCertificate = activity.sslCertificate;

    try {
      final TrustStore trustStore = new TrustStore(activity);
      trustStore.addCertificate(activity.sslCertificate);
      trustStore.save();

      try {
        // Checks the server URL's host against the accepted certificate with the default verifier;
        // the result only decides the noHostVerification flag.
        SslSocketFactory.defaultVerifier.verify(
            Uri
                .parse(
                    activity.getServerUrl())
                .getHost(),
            activity.sslCertificate);
        // When the host matches, noHostVerification takes the value of hostMismatch; a verifier
        // SSLException forces it to true.
        activity.noHostVerification = activity.hostMismatch;
      }
      catch (SSLException e) {
        activity.noHostVerification = true;
      }
    }
    catch (KeyStoreException e) {
      // Store errors are only printed; verification still restarts below with the in-memory
      // trusted certificate.
      e.printStackTrace();
    }
    catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    catch (CertificateException e) {
      e.printStackTrace();
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // continue verification
    activity.startVerification(activity.serverUrl, activity.username,
        activity.password);
  }
}

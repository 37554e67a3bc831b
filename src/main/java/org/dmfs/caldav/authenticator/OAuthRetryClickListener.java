/*
 * On click, replaces dialog 5 with dialog 1, adopts the presented certificate as the activity's
 * serverCertificate, then restarts verification against the stored server URL.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class OAuthRetryClickListener implements DialogInterface.OnClickListener {
  final OAuthAuthenticatorActivity activity;

  OAuthRetryClickListener(OAuthAuthenticatorActivity activity) {
    this.activity = activity;
  }

  public void onClick(final DialogInterface dialog, int which) {
    activity.removeDialog(5);
    activity.showDialog(1);
    activity.serverCertificate = activity.certificate;


    // continue verification
    activity.startVerification(activity.serverUrl);
  }
}

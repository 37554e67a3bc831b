package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

/**
 * Interrupts the running login thread and finishes the activity when the dialog is cancelled.
 */
class CancelListener implements DialogInterface.OnCancelListener {
  final OAuthAuthenticatorActivity activity;

  CancelListener(OAuthAuthenticatorActivity activity) {
    this.activity = activity;
  }

  public void onCancel(DialogInterface dialog) {
    if (activity.loginThread != null) {
      activity.loginThread.interrupt();
      activity.finish();
    }
  }
}

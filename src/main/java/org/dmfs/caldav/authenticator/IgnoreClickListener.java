/*
 * Click listener with an empty body; choosing this button triggers no action from this listener.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
  final OAuthAuthenticatorActivity activity;

  IgnoreClickListener(OAuthAuthenticatorActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}

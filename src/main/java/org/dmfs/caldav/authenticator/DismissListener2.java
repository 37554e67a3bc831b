/*
 * Click listener with an empty body; pressing the button runs no code of its own here.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

class DismissListener2 implements DialogInterface.OnClickListener {
  final OAuthAuthenticatorActivity activity;

  DismissListener2(OAuthAuthenticatorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
  }
}

/*
 * Receives the client certificate alias picked from the KeyChain, stores it on the activity, and
 * posts a runnable that refreshes the certificate buttons.
 */
package org.dmfs.caldav.authenticator;

import android.security.KeyChainAliasCallback;

class CertAliasCallback implements KeyChainAliasCallback {
  final AuthenticatorActivity activity;

  CertAliasCallback(AuthenticatorActivity activity) {
    this.activity = activity;
  }

  public void alias(String alias) {
    activity.certAlias = alias;
    activity.handler.post(new CertAliasUpdateRunnable(this));
  }
}

/*
 * Refreshes the certificate buttons from certAlias: a null or empty alias shows the "none" label
 * and disables removal; otherwise the alias text is shown and removal is enabled.
 */
package org.dmfs.caldav.authenticator;

import android.text.TextUtils;

import org.dmfs.caldav.lib.StringResources;

class CertAliasUpdateRunnable implements Runnable {
  final CertAliasCallback owner;

  CertAliasUpdateRunnable(CertAliasCallback owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.selectCertButton.setText(TextUtils.isEmpty(owner.activity.certAlias) ? owner.activity
        .getString(StringResources.ssl_client_certificate_none) : owner.activity.certAlias);
    owner.activity.removeCertButton.setEnabled(!TextUtils.isEmpty(owner.activity.certAlias));
  }
}

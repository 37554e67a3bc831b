/*
 * Posted after a CertificateCarrierException stored the offending certificate; when run, it shows
 * the activity's SSL warning.
 */
package org.dmfs.caldav.authenticator;

class CertSavedRunnable implements Runnable {
  final CalendarDiscoveryThread owner;

  CertSavedRunnable(CalendarDiscoveryThread owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showSslWarning();
  }
}

/*
 * Posted when an SSL failure carries a certificate path; when run, it shows the activity's SSL
 * warning.
 */
package org.dmfs.caldav.authenticator;

class CertPathRunnable implements Runnable {
  final CalendarDiscoveryThread owner;

  CertPathRunnable(CalendarDiscoveryThread owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showSslWarning();
  }
}

/*
 * Runnable tied to a CalendarDiscoveryThread3; when run, it shows the activity's network error.
 */
package org.dmfs.caldav.authenticator;

class ResumePRunnable implements Runnable {
  final CalendarDiscoveryThread3 owner;

  ResumePRunnable(CalendarDiscoveryThread3 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showNetworkError();
  }
}

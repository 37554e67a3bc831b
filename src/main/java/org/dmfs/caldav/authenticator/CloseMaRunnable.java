/*
 * Runnable tied to a CalendarDiscoveryThread2; when run, it shows the activity's network error.
 */
package org.dmfs.caldav.authenticator;

class CloseMaRunnable implements Runnable {
  final CalendarDiscoveryThread2 owner;

  CloseMaRunnable(CalendarDiscoveryThread2 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showNetworkError();
  }
}

/*
 * Runnable tied to a CalendarDiscoveryThread2; when run, it asks that thread's activity to show
 * its network error.
 */
package org.dmfs.caldav.authenticator;

class AbortMaRunnable implements Runnable {
  final CalendarDiscoveryThread2 owner;

  AbortMaRunnable(CalendarDiscoveryThread2 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showNetworkError();
  }
}

/*
 * Runnable tied to a CalendarDiscoveryThread2; when run, it calls the activity's onUnauthorized
 * callback.
 */
package org.dmfs.caldav.authenticator;

class ReloadMaRunnable implements Runnable {
  final CalendarDiscoveryThread2 owner;

  ReloadMaRunnable(CalendarDiscoveryThread2 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.onUnauthorized();
  }
}

/*
 * Runnable tied to a CalendarDiscoveryThread2; when run, it shows the activity's CalDAV error.
 */
package org.dmfs.caldav.authenticator;

class ResetMaRunnable implements Runnable {
  final CalendarDiscoveryThread2 owner;

  ResetMaRunnable(CalendarDiscoveryThread2 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showCaldavError();
  }
}

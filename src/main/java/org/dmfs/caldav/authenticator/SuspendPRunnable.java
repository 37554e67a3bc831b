/*
 * Runnable tied to a CalendarDiscoveryThread3; when run, it shows the activity's CalDAV error.
 */
package org.dmfs.caldav.authenticator;

class SuspendPRunnable implements Runnable {
  final CalendarDiscoveryThread3 owner;

  SuspendPRunnable(CalendarDiscoveryThread3 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showCalDavError();
  }
}

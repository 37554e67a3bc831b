/*
 * Runnable tied to a CalendarDiscoveryThread3; when run, it shows the activity's CalDAV error.
 */
package org.dmfs.caldav.authenticator;

class WakePRunnable implements Runnable {
  final CalendarDiscoveryThread3 owner;

  WakePRunnable(CalendarDiscoveryThread3 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showCalDavError();
  }
}

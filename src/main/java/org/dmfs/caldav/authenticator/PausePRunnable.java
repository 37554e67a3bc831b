/*
 * Runnable tied to a CalendarDiscoveryThread3; when run, it shows the activity's CalDAV error.
 */
package org.dmfs.caldav.authenticator;

class PausePRunnable implements Runnable {
  final CalendarDiscoveryThread3 owner;

  PausePRunnable(CalendarDiscoveryThread3 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showCalDavError();
  }
}

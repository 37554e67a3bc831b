/*
 * Runnable tied to a CalendarDiscoveryThread2; when run, it opens the activity's calendar
 * selection.
 */
package org.dmfs.caldav.authenticator;

class ReleaseMaRunnable implements Runnable {
  final CalendarDiscoveryThread2 owner;

  ReleaseMaRunnable(CalendarDiscoveryThread2 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.selectCalendars();
  }
}

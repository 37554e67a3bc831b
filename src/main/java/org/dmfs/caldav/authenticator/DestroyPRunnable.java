/*
 * Runnable tied to a CalendarDiscoveryThread3; when run, it starts the activity's calendar
 * selection step.
 */
package org.dmfs.caldav.authenticator;

class DestroyPRunnable implements Runnable {
  final CalendarDiscoveryThread3 owner;

  DestroyPRunnable(CalendarDiscoveryThread3 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.startCalendarSelection();
  }
}

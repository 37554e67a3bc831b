/*
 * Runnable tied to a CalendarDiscoveryThread2; when run, it shows the activity's CalDAV error.
 */
package org.dmfs.caldav.authenticator;

class RetryMaRunnable implements Runnable {
  final CalendarDiscoveryThread2 owner;

  RetryMaRunnable(CalendarDiscoveryThread2 owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.showCaldavError();
  }
}

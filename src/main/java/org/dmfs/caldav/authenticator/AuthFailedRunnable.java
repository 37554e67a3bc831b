/*
 * Posted by CalendarDiscoveryThread when discovery throws a DavWrapperException; when run, it
 * calls the activity's onUnauthorized callback.
 */
package org.dmfs.caldav.authenticator;

class AuthFailedRunnable implements Runnable {
  final CalendarDiscoveryThread owner;

  AuthFailedRunnable(CalendarDiscoveryThread owner) {
    this.owner = owner;
  }

  public void run() {
    owner.activity.onUnauthorized();
  }
}

/*
 * Calendar version of the authority service.
 */
package org.dmfs.android.authorityservices;

import android.net.Uri;

/**
 * An {@link AuthorityService} to handle calendars.
 * 
 */

public class CalendarAuthorityService extends AuthorityService
{

    /*
     * (non-Javadoc)
     * 
     * @see org.dmfs.android.authorityservices.AuthorityService#createEntityBinder(android.net.Uri)
     */
    @Override
    protected EntityBinder createEntityBinder(Uri data)
    {
        // Settings binds get a CalendarSyncService for the entity Uri.
        return new CalendarSyncService(this, data);
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.dmfs.android.authorityservices.AuthorityService#createAccountBinder(java.lang.String)
     */
    @Override
    protected AccountSyncBinder createAccountBinder(String uri)
    {
        // The authority string is ignored; authority binds always get a new CalendarCursorBinder.
        return new CalendarCursorBinder(this);
    }


}

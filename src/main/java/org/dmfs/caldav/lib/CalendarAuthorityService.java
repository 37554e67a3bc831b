/*
 * Supplies this service's binders: a CalendarSyncSourceConfig for each entity URI and a
 * CalendarSyncBinder for accounts, whatever authority is requested.
 */
package org.dmfs.caldav.lib;

import android.net.Uri;

import org.dmfs.android.authorityservices.AccountSyncBinder;
import org.dmfs.android.authorityservices.AuthorityService;
import org.dmfs.android.authorityservices.EntityBinder;

public class CalendarAuthorityService extends AuthorityService
{
    @Override
    protected EntityBinder createEntityBinder(Uri uri)
    {
        return new CalendarSyncSourceConfig(this, uri);
    }


    @Override
    protected AccountSyncBinder createAccountBinder(String authority)
    {
        return new CalendarSyncBinder();
    }
}

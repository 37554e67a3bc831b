/*
 * Supplies this service's binders: an OpenTasksAuthority for each entity URI and an
 * AuthorityAccountBinder built for the requested authority.
 */
package org.dmfs.caldav.lib;

import android.net.Uri;

import org.dmfs.android.authorityservices.AccountSyncBinder;
import org.dmfs.android.authorityservices.AuthorityService;
import org.dmfs.android.authorityservices.EntityBinder;

public class TasksAuthorityService extends AuthorityService
{

    @Override
    protected EntityBinder createEntityBinder(Uri uri)
    {
        return new OpenTasksAuthority(this, uri);
    }


    @Override
    protected AccountSyncBinder createAccountBinder(String authority)
    {
        return new AuthorityAccountBinder(authority);
    }
}

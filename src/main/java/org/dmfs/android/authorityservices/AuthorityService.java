/*
 * Base service that finds the single service in the app's own package able to handle an action and
 * Uri, and hands out a binder by action. createIntent picks the MIME type from the Uri; onBind
 * routes the two known actions to the abstract binder factories.
 */
package org.dmfs.android.authorityservices;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.List;


public abstract class AuthorityService extends Service
{

    public static Intent createIntent(Context context, String action, Uri uri)
    {

        Intent intent = new Intent();
        intent.setAction(action);

        // resolve the service to start
        if (!TextUtils.isEmpty(uri.getPath()))
        {
            if (!CalendarContract.AUTHORITY.equals(uri.getAuthority()))
            {
                intent.setData(uri);
            }
            else
            {
                // calendar uris get a dedicated mime type
                intent.setDataAndType(uri, "vnd.android.cursor.item/vnd.org.dmfs.calendar");
            }
        }
        else
        {
            intent.setDataAndType(uri, "vnd.android.cursor.dir/vnd.org.dmfs.authority.mimetype");
        }

        // Limiting the query to this app's package means only its own manifest entries can match.
        intent.setPackage(context.getPackageName());
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> services = manager.queryIntentServices(intent, 0);
        // More than one match throws; no match returns null, so callers must check for null.
        if (services.size() > 1)
        {
            throw new SecurityException("Found more than one service to handle edition, check you manifest.");
        }
        else if (services.size() == 0)
        {
            return null;
        }

        ServiceInfo serviceInfo = services.get(0).serviceInfo;
        intent.setComponent(new ComponentName(serviceInfo.applicationInfo.packageName, serviceInfo.name));
        return intent;
    }


    @Override
    public final IBinder onBind(Intent intent)
    {
        String action = intent.getAction();
        // Unknown actions return null, so no binder is offered for them.
        switch (action)
        {
            case "org.dmfs.action.AUTHORITY_MANAGER":
                // The account binder gets only the authority of the data Uri; the entity binder
                // gets the whole Uri.
                return createAccountBinder(intent.getData().getAuthority());
            case "org.dmfs.action.SETTINGS_MANAGER":
                return createEntityBinder(intent.getData());

            default:
                return null;
        }
    }


    protected abstract EntityBinder createEntityBinder(Uri data);

    protected abstract AccountSyncBinder createAccountBinder(String uri);

}

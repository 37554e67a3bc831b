/*
 * Bound service that performs account discovery. onCreate loads an ordered list of handlers from
 * an XML resource named in the service's meta-data and prepares an HTTP client factory. discover
 * asks the handlers in order for a server that serves an address's domain. resolveAccount waits
 * for credentials, attaches an authenticator to a client when the auth type supports it, and runs
 * every handler's discovery. It reports completion itself only when no handler reports a find.
 * Clients reach the service through DiscoveryBinder.
 */
package org.dmfs.android.autodiscovery;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.IBinder;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.impl.client.AbstractHttpClient;
import org.dmfs.android.asd.handler.DiscoveryHandler;
import org.dmfs.android.asd.handler.HandlerDescriptor;
import org.dmfs.android.asd.handler.ProviderDescriptor;
import org.dmfs.android.authenticator.AbstractTokenAuthenticator;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;

import app.client.xml.parser.ConfigBase;
import app.lib.http.HttpClientFactory;
import app.lib.http.HttpClientWrapper;
import app.client.xml.parser.ProviderCollector;
import app.client.xml.parser.ProviderParser;

public class DiscoveryService extends Service implements DiscoveryApi
{
    /**
     * Starts empty and is replaced in onCreate. It stays empty if the meta-data key is absent or
     * loading fails; then discover returns null and resolveAccount goes straight to
     * onDiscoveryFinished.
     */
    private List<HandlerDescriptor> handlers = new ArrayList<HandlerDescriptor>();
    /**
     * Created once, so every bind receives the same binder.
     */
    private IBinder binder = new DiscoveryBinder(this);
    private HttpClientFactory settings;

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public String discover(String emailAddress)
    {
        String host = extractDomain(emailAddress);
        // List order is priority: the first handler with a non-null server wins, and later ones
        // are not asked.
        for (HandlerDescriptor handler : handlers)
        {
            String server = handler.getHandler(this).getServer(host);
            if(server != null)
            {
                return server;
            }
        }
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Any exception while reading the configuration is printed and swallowed, so the service
        // still starts. The client factory below is set up either way.
        try
        {
            PackageManager manager = getPackageManager();
            ComponentName service = new ComponentName(this, DiscoveryService.class);
            ServiceInfo serviceInfo = manager.getServiceInfo(service, PackageManager.GET_META_DATA);
            // 0 is the default when the meta-data key is absent; then no config is parsed and
            // handlers stays empty.
            int resId = serviceInfo.metaData.getInt("org.dmfs.asd.HANDLER_CONFIG", 0);
            if(resId != 0)
            {
                XmlResourceParser config = getResources().getXml(resId);
                ProviderParser handlerParser = new ProviderParser(config, new ConfigBase());
                handlerParser.addDescriptor(ProviderDescriptor.DESCRIPTOR);

                handlers = handlerParser.parse(HandlerDescriptor.DESCRIPTOR, null,
                        new ProviderCollector());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        settings = new HttpClientFactory();
        settings.setName("autodiscovery");
        settings.setDebug(false);
    }


    /**
     * Retrieves the domain name from a given address.
     *
     * @param emailAddress
     *         A (potential) email address
     *
     * @return The domain name or <code>null</code> if this was not an email address.
     */
    @Override
    public String extractDomain(String emailAddress)
    {
        int atPosition = emailAddress.indexOf('@');
        // For example, "me@" and "me" both return null.
        if(atPosition < 0 || atPosition == emailAddress.length() - 1)
        {
            return null;
        }
        // Looks for a '.' anywhere in the text, not just after the '@'. For example,
        // "first.last@host" returns "host".
        if(emailAddress.indexOf('.') < 0)
        {
            return null;
        }
        return emailAddress.substring(atPosition + 1);
    }

    @Override
    public void resolveAccount(AuthFuture future, DiscoveryHandler.ResultListener callback) throws InterruptedException, TimeoutException
    {
        boolean foundAny = false;
        try
        {
            HttpClientWrapper client = settings.create();
            if(future != null)
            {
                // Waits up to 30 s for credentials. A TimeoutException or InterruptedException
                // propagates to the caller, and onDiscoveryFinished is then not called here.
                AuthDetails credentials = future.get(30000, TimeUnit.MILLISECONDS);

                // The authenticator is picked by auth type, such as "password:", and built from
                // the credentials' token.
                AbstractTokenAuthenticator authenticator = AuthTokenSourceFactory.forType(this, credentials.authType).createAuthenticator(this,
                        credentials.authToken);
                // Only authenticators that are also AuthTokenSource install an auth handler on the
                // client.
                if(authenticator instanceof AuthTokenSource)
                {
                    ((AuthTokenSource) authenticator).getAuthHandler(this).accept((AbstractHttpClient) client.getClient());
                }
            }

            for (HandlerDescriptor handler : handlers)
            {
                // Because of |=, every handler runs even after one returns true, and foundAny ends
                // up true if any did.
                foundAny |= handler.getHandler(this).discover(client, future, callback);
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (KeyStoreException e)
        {
            e.printStackTrace();
        }
        if(!foundAny)
        {
            callback.onDiscoveryFinished(future);
        }
    }
}

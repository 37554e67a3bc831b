/*
 * Resolves a host name on a background thread and passes the host with its address, or null if
 * unknown, to a listener on the main thread.
 */
package org.dmfs.android.autodiscovery;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostResolverTask extends AsyncTask<String, Void, HostResolverTask.ResolvedHost>
{

    /**
     * Held weakly so a running lookup does not keep the listener reachable; if the listener is
     * gone, the result is dropped.
     */
    private final WeakReference<HostResolvedListener> listenerRef;


    public HostResolverTask(HostResolvedListener listener)
    {
        listenerRef = new WeakReference<HostResolvedListener>(listener);
    }


    @Override
    protected ResolvedHost doInBackground(String... params)
    {
        // Only the first parameter is resolved.
        String host = params[0];

        try
        {
            InetAddress address = InetAddress.getByName(host);
            return new ResolvedHost(host, address);
        }
        catch (UnknownHostException e)
        {
            // ignore
        }
        // Reached only for an unknown host; a null address tells the listener the name did not
        // resolve.
        return new ResolvedHost(host, null);
    }


    @Override
    protected void onPostExecute(ResolvedHost result)
    {
        HostResolvedListener listener = listenerRef.get();
        if (listener != null)
        {
            listener.onHostResolved(result.host, result.address);
        }
    }

    /**
     * Pairs the looked-up name with its result so the listener can match it against current input.
     */
    class ResolvedHost
    {
        public final String host;
        public final InetAddress address;


        public ResolvedHost(String host, InetAddress address)
        {
            this.host = host;
            this.address = address;
        }
    }

    public interface HostResolvedListener
    {
        void onHostResolved(String host, InetAddress address);
    }
}

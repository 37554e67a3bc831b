package org.dmfs.android.tools;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostLookupTask extends AsyncTask<String, Void, HostLookupTask.LookupResult> {

    /**
     * A weak reference, so a pending lookup does not keep the callback alive. If it is collected,
     * the result is dropped.
     */
    private final WeakReference<LookupCallback> callbackRef;

    class LookupResult {
        public final String host;
        public final InetAddress address;

        public LookupResult(String domainName, InetAddress inetAddress) {
            host = domainName;
            address = inetAddress;
        }
    }

    public interface LookupCallback {
        void onResolved(String host, InetAddress inetAddress);
    }

    /**
     * Create a new host lookup task. Resolving is done in the background and a {@link LookupCallback} asynchronously called on the main thread when resolution was performed.
     * 
     * @param callback
     *            {@link LookupCallback} called when resolution complete.
     */
    public HostLookupTask(LookupCallback callback) {
        callbackRef = new WeakReference<LookupCallback>(callback);
    }

    /**
     * Resolves the first given host name. The result will be returned via {@link LookupCallback} by the {@link #onPostExecute} method.
     * 
     * @param params
     *            List of host names to resolve (only first is used)
     */
    @Override
    protected LookupResult doInBackground(String... params) {
        // Only the first name is used; with no arguments this throws.
        String host = params[0];
        try {
            InetAddress address = InetAddress.getByName(host);
            return new LookupResult(host, address);
        }
        catch (UnknownHostException e) {
        }
        // An unresolved host is still reported, with a null address.
        return new LookupResult(host, null);
    }

    /**
     * Called on main thread to deliver results to a {@link LookupCallback}.
     * 
     * @param lookupResult
     *            Result of host resolution from doInBackground
     */
    @Override
    protected void onPostExecute(LookupResult lookupResult) {
        // The callback may have been collected while the lookup ran.
        LookupCallback callback = callbackRef.get();

        if (callback != null) {
            callback.onResolved(lookupResult.host, lookupResult.address);
        }
    }
}

/*
 * A single-slot Future for an account's AuthDetails. One thread blocks in get until another calls
 * setCredentials, which builds the result under a shared lock and wakes the waiter. Cancellation
 * is not supported: cancel returns false and isCancelled is false.
 */
package org.dmfs.android.autodiscovery;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.dmfs.android.authenticator.secrets.AuthToken;
import org.dmfs.android.authenticator.secrets.StoredSecret;

public class AuthFuture implements Future<AuthDetails>
{

    private AuthDetails result;
    /**
     * Guards result and serves as the monitor that setCredentials notifies and the get methods
     * wait on.
     */
    private Object lock = new Object();
    private final String accountName;


    public AuthFuture(String accountName)
    {
        this.accountName = accountName;
    }


    /**
     * Calling this again replaces the stored result; the account name always comes from the
     * constructor.
     */
    public AuthFuture setCredentials(String authType, StoredSecret secret, AuthToken authToken)
    {
        synchronized (lock)
        {
            result = new AuthDetails(accountName, authType, secret, authToken);
            lock.notify();
        }
        return this;
    }


    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return false;
    }

    @Override
    public AuthDetails get() throws InterruptedException
    {
        synchronized (lock)
        {
            // The loop re-checks after each wake-up, so get returns only once a result exists.
            while (result == null)
            {
                lock.wait();
            }
        }
        return result;
    }


    @Override
    public AuthDetails get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException
    {
        synchronized (lock)
        {
            if (result == null)
            {
                // Waits once, for at most the timeout converted to milliseconds; for example, 30
                // SECONDS waits up to 30000 ms.
                lock.wait(unit.toMillis(timeout));
                if (result == null)
                {
                    throw new TimeoutException("get Future timed out");
                }
            }
        }
        return result;
    }


    @Override
    public boolean isCancelled()
    {
        return false;
    }


    @Override
    public boolean isDone()
    {
        // Turns true as soon as setCredentials has run.
        return result != null;
    }
}

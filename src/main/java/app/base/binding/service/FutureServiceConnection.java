package app.base.binding.service;

import app.base.binding.service.errors.ServiceException;

import java.util.concurrent.TimeoutException;


/**
 * A connection to a bound service that delivers the service interface once the service is connected.
 *
 * @param <T>
 * 		The type of the service interface.
 */
public interface FutureServiceConnection<T>
{
	/**
	 * Returns the service interface, waiting at most the given time for the service to connect.
	 *
	 * @param timeout
	 * 		The maximum time to wait in milliseconds.
	 *
	 * @throws ServiceException
	 * 		if the service could not be bound or has disconnected.
	 */
	T service(long timeout) throws InterruptedException, TimeoutException, ServiceException;

	/**
	 * Releases the binding.
	 */
	void disconnect();
}

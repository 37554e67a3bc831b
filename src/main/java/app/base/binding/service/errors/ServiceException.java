package app.base.binding.service.errors;

/**
 * Thrown when a bound service can not be reached, e.g. because no service answers the binding {@link android.content.Intent}.
 */
public class ServiceException extends Exception
{
	public ServiceException(String message)
	{
		super(message);
	}
}

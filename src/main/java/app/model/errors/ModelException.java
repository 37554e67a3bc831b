package app.model.errors;

/**
 * Thrown when the data of an account model (its provider or services) can not be read.
 */
public class ModelException extends Exception
{
	public ModelException(String message)
	{
		super(message);
	}
}

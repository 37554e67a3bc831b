package app.recur;

/**
 * Thrown when a recurrence rule is invalid.
 */
public class RecurRuleException extends Exception
{
	public RecurRuleException(String message)
	{
		super(message);
	}
}

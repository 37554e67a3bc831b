/*
 * Checked exception that carries only a message, passed unchanged to Exception's constructor.
 */
package h.a.x.error;

/**
 * Item-related error.
 */
public class ItemException extends Exception
{
    public ItemException(String message)
    {
        super(message);
    }
}

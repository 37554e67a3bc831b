/*
 * Maps PendingOperations to and from a blob column. read parses the stored bytes with
 * ColumnKeys.KEY, and write serializes with the same key plus the checked flag. An IOException on
 * either side is printed and swallowed. read then returns null, and write leaves values without an
 * entry for the column.
 */
package h.a.a.l.column;

import android.content.ContentValues;
import android.database.Cursor;

import org.dmfs.android.authorityservices.model.PendingOperations;
import app.client.xml.ColumnKeys;

import java.io.IOException;

/**
 * ColumnMapper for {@link PendingOperations}.
 */
public class AuthorityBlobColumn implements ColumnMapper<PendingOperations>
{
    /**
     * Passed to PendingOperations.write on each write; reading ignores it.
     */
    private final boolean checked;
    private final String column;


    public AuthorityBlobColumn(String column, boolean checked)
    {
        this.checked = checked;
        this.column = column;
    }


    @Override
    public PendingOperations read(Cursor cursor)
    {
        try
        {
            int columnIndex = cursor.getColumnIndex(column);
            // A NULL blob yields null without creating a PendingOperations.
            if (!cursor.isNull(columnIndex))
            {
                PendingOperations eContext = new PendingOperations();
                eContext.read(ColumnKeys.KEY, cursor.getBlob(columnIndex));
                return eContext;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void write(ContentValues values, PendingOperations value)
    {
        try
        {
            byte[] bytes = null;

            // Null or empty operations are stored as a null blob, so an empty set reads back as
            // null rather than as an empty object.
            if (value != null && value.size() != 0)
            {
                bytes = value.write(ColumnKeys.KEY, checked);
            }

            values.put(column, bytes);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

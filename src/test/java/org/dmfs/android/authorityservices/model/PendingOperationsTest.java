/*
 * Writes a pending display-name and colour update into a calendar's blob column and reads it back
 * through a cursor. It then repeats the read and write with PendingOperations loaded in a fresh
 * class loader. The second test checks that reading works before any property holder classes have
 * been initialised in that loader.
 */
package org.dmfs.android.authorityservices.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.MatrixCursor;

import app.client.xml.ColumnKeys;
import app.dav.props.DavProperties;
import app.dav.props.PropertyContainer;
import h.a.a.l.column.AuthorityBlobColumn;
import h.a.d.color.ColorProperties;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The pending name and colour change of a calendar, stored in its blob column and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingOperationsTest
{
	/**
	 * Builds the blob once for both tests: a property update holding the new name and colour,
	 * written through the blob column into ContentValues.
	 */
	private static byte[] blobOfRenamedCalendar()
	{
		PropertyContainer update = new PropertyContainer();
		update.setProperty(DavProperties.ResourceProperties.displayNameProp, "Team Work");
		update.setProperty(ColorProperties.CalendarProperties.calendarColor, 0xff336699);
		PendingOperations operations = new PendingOperations();
		operations.put(DavProperties.propertyupdateProp, update);
		ContentValues values = new ContentValues();
		new AuthorityBlobColumn("cal_sync10", true).write(values, operations);
		return values.getAsByteArray("cal_sync10");
	}


	@Test
	public void nameAndColourChangeReadBack()
	{
		// A one-row cursor stands in for the calendar row that the column reads from.
		MatrixCursor cursor = new MatrixCursor(new String[] { "cal_sync10" });
		cursor.addRow(new Object[] { blobOfRenamedCalendar() });
		cursor.moveToFirst();

		PropertyContainer update = new AuthorityBlobColumn("cal_sync10", true).read(cursor).get(DavProperties.propertyupdateProp);
		cursor.close();

		assertEquals("Team Work", update.getProperties().get(DavProperties.ResourceProperties.displayNameProp));
		assertEquals(0xff336699, update.getProperties().get(ColorProperties.CalendarProperties.calendarColor));
	}


	/**
	 * A sync process reads the blob before it has touched any of the property holders.
	 */
	@Test
	public void freshProcessKeepsNameAndColour() throws Exception
	{
		List<URL> urls = new ArrayList<URL>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			urls.add(new File(path).toURI().toURL());
		}
		// The loader reads the test class path with the platform loader as parent, so every class
		// is loaded and initialised anew. The objects therefore have to be reached by reflection.
		ClassLoader fresh = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Class<?> pendingOperations = fresh.loadClass(PendingOperations.class.getName());
		Object model = fresh.loadClass(ColumnKeys.class.getName()).getField("KEY").get(null);
		Object operations = pendingOperations.getConstructor().newInstance();
		// Reads the blob before any property holder class has been touched in the fresh loader.
		pendingOperations.getMethod("read", model.getClass(), byte[].class).invoke(operations, model, blobOfRenamedCalendar());

		// Writes the operations back and decodes the bytes as UTF-8. The output must still carry
		// the new name and the calendar-color property.
		String rewritten = new String((byte[]) pendingOperations.getMethod("write", model.getClass(), boolean.class).invoke(operations, model, false), "UTF-8");
		assertTrue(rewritten, rewritten.contains("Team Work"));
		assertTrue(rewritten, rewritten.contains("calendar-color"));
	}
}

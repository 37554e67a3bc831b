package org.dmfs.norvavo.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.exceptions.VCardParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Cards are read with the flags CardDavSync uses; the contacts sync runs the rest of the way.
 */
@RunWith(RobolectricTestRunner.class)
public class VCardTest
{
	private static VCard parse(String vcf) throws Exception
	{
		VCard.registerVCard();
		return (VCard) CalendarFactory.create(new ContentLineReader(new ByteArrayInputStream(vcf.getBytes("UTF-8")), "UTF-8", 0x1f), 0x1f);
	}


	/**
	 * With the flags of CardDavSync, anything before BEGIN fails the card.
	 */
	@Test
	public void notACard() throws Exception
	{
		try
		{
			parse("<html>Not found</html>\r\nBEGIN:VCARD\r\nEND:VCARD\r\n");
			fail();
		}
		catch (VCardParseException e)
		{
			assertEquals("invalid property name \"<html>Not found</html>\"", e.getMessage());
		}
	}
}

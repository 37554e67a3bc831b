package org.dmfs.norvavo.vcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.ContactsContract.CommonDataKinds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sync.vcard.AddressEntity;
import app.sync.vcard.BirthdayEntity;
import app.sync.vcard.DisplayNameEntity;
import app.sync.vcard.EmailEntity;
import app.sync.vcard.StructuredNameEntity;
import app.sync.vcard.VCardPhoneEntity;
import app.sync.vcard.entity.VCardEntity;
import h.a.x.entity.Item;
import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Cards are read with the flags CardDavSync uses, turned into the contact entities the way VCardResource does, and written back into a new card
 * the way VCardResource uploads one.
 */
@RunWith(RobolectricTestRunner.class)
public class VCardTest
{
	private final static Map<String, Class<? extends VCardEntity>> ENTITIES = new HashMap<String, Class<? extends VCardEntity>>();

	static
	{
		ENTITIES.put("N", StructuredNameEntity.class);
		ENTITIES.put("FN", DisplayNameEntity.class);
		ENTITIES.put("TEL", VCardPhoneEntity.class);
		ENTITIES.put("EMAIL", EmailEntity.class);
		ENTITIES.put("ADR", AddressEntity.class);
		ENTITIES.put("BDAY", BirthdayEntity.class);
	}

	private final static byte[] PHOTO = new byte[120];

	static
	{
		PHOTO[0] = (byte) 0xff;
		PHOTO[1] = (byte) 0xd8;
		for (int i = 2; i < PHOTO.length; ++i)
		{
			PHOTO[i] = (byte) (i * 7);
		}
	}


	private static VCard parse(String vcf) throws Exception
	{
		VCard.registerVCard();
		return (VCard) CalendarFactory.create(new ContentLineReader(new ByteArrayInputStream(vcf.getBytes("UTF-8")), "UTF-8", 0x1f), 0x1f);
	}


	/**
	 * The contact entities of the card, with the X-ABLABEL of their group applied.
	 */
	private static List<VCardEntity> entities(VCard card) throws Exception
	{
		List<VCardEntity> result = new ArrayList<VCardEntity>();
		Map<String, VCardEntity> byGroup = new HashMap<String, VCardEntity>();
		for (VCardProperty property : card.getProperties())
		{
			if (ENTITIES.containsKey(property.getName()))
			{
				VCardEntity entity = ENTITIES.get(property.getName()).getConstructor(VCardProperty.class).newInstance(property);
				result.add(entity);
				byGroup.put(property.getGroup().toUpperCase(), entity);
			}
		}
		for (VCardProperty label : card.getPropertiesByName("X-ABLABEL"))
		{
			byGroup.get(label.getGroup().toUpperCase()).parseLabel((TextEntity) label);
		}
		return result;
	}


	/**
	 * Mirrors the entities and the photo into a new card, writes it as it is uploaded and reads it again.
	 */
	private static VCard writeAndRead(List<VCardEntity> entities, byte[] photo) throws Exception
	{
		VCard card = new VCard(0x1d);
		for (VCardEntity entity : entities)
		{
			entity.getClass().getConstructor(Item.class).newInstance(entity).writeCard(card);
		}
		card.addEntity(VCard.createEntity("", "PHOTO", photo));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		card.write(out);
		for (String line : out.toString("UTF-8").split("\r\n"))
		{
			assertTrue(line, line.getBytes("UTF-8").length <= 75);
		}
		return parse(out.toString("UTF-8"));
	}


	private static void assertSameContact(VCard card) throws Exception
	{
		List<VCardEntity> entities = entities(card);
		VCard again = writeAndRead(entities, ((PhotoEntity) card.getFirstProperty("PHOTO")).getImageData());
		List<VCardEntity> read = entities(again);
		assertEquals(entities.size(), read.size());
		for (VCardEntity entity : entities)
		{
			boolean found = false;
			for (VCardEntity other : read)
			{
				found |= other.isRelatedTo(entity);
			}
			assertTrue(entity.describe(), found);
		}
		assertArrayEquals(PHOTO, ((PhotoEntity) again.getFirstProperty("PHOTO")).getImageData());
	}


	@Test
	public void vcard3() throws Exception
	{
		String photo = Base64.getEncoder().encodeToString(PHOTO);
		VCard card = parse("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Hans Müller\r\nN:Müller;Hans;Peter;Dr.;\r\nTEL;TYPE=HOME,VOICE:+49 30 123456\r\n"
			+ "TEL;TYPE=CELL:+49 170 1234567\r\nitem1.TEL:+49 30 999\r\nitem1.X-ABLABEL:Datsche\r\nEMAIL;TYPE=INTERNET,HOME:hans@example.de\r\n"
			+ "EMAIL;TYPE=INTERNET,WORK:hans.mueller@firma.example\r\nADR;TYPE=WORK:;;Hauptstr. 1\\, Hinterhaus;Berlin;;10115;Germany\r\n"
			+ "BDAY:1970-01-31\r\nPHOTO;ENCODING=b;TYPE=JPEG:" + photo.substring(0, 60) + "\r\n " + photo.substring(60) + "\r\nEND:VCARD\r\n");

		List<VCardEntity> entities = entities(card);
		StructuredNameEntity name = (StructuredNameEntity) entities.get(1);
		assertEquals("Müller Hans Peter Dr. ", name.tail() + " " + name.middle() + " " + name.suffix() + " " + name.getPrefix() + " " + name.fileExtension());
		assertEquals(CommonDataKinds.Phone.TYPE_HOME, ((VCardPhoneEntity) entities.get(2)).getType());
		assertEquals(CommonDataKinds.Phone.TYPE_MOBILE, ((VCardPhoneEntity) entities.get(3)).getType());
		assertEquals("Datsche", ((VCardPhoneEntity) entities.get(4)).kindName());
		assertEquals(CommonDataKinds.Email.TYPE_WORK, ((EmailEntity) entities.get(6)).getType());
		assertEquals("org.dmfs.sync.entities.contacts.SyncPostal:::Hauptstr. 1, Hinterhaus:Berlin::10115:Germany", entities.get(7).describe());
		assertEquals(CommonDataKinds.StructuredPostal.TYPE_WORK, ((AddressEntity) entities.get(7)).getType());
		assertEquals(2592000000L, ((BirthdayEntity) entities.get(8)).modifiedDate().getTime());
		assertEquals("JPEG", ((PhotoEntity) card.getFirstProperty("PHOTO")).getImageType());

		assertSameContact(card);
	}


	@Test
	public void vcard4() throws Exception
	{
		VCard card = parse("BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Jane Doe\r\nN:Doe;Jane;;;\r\nTEL;VALUE=uri;TYPE=\"voice,home\":tel:+1-555-555-0100\r\n"
			+ "TEL;TYPE=cell:+1 555 555 0101\r\nEMAIL;TYPE=work:jane@work.example.com\r\nEMAIL;PREF=1:jane@example.com\r\n"
			+ "ADR;TYPE=home:;;123 Main St;Springfield;IL;62701;USA\r\nBDAY:19850412\r\nPHOTO:data:image/jpeg;base64,"
			+ Base64.getEncoder().encodeToString(PHOTO) + "\r\nEND:VCARD\r\n");

		List<VCardEntity> entities = entities(card);
		assertEquals(CommonDataKinds.Phone.TYPE_HOME, ((VCardPhoneEntity) entities.get(2)).getType());
		assertEquals(CommonDataKinds.Phone.TYPE_MOBILE, ((VCardPhoneEntity) entities.get(3)).getType());
		assertEquals(CommonDataKinds.Email.TYPE_WORK, ((EmailEntity) entities.get(4)).getType());
		assertEquals(CommonDataKinds.StructuredPostal.TYPE_HOME, ((AddressEntity) entities.get(6)).getType());
		assertEquals(482112000000L, ((BirthdayEntity) entities.get(7)).modifiedDate().getTime());
		assertArrayEquals(PHOTO, ((PhotoEntity) card.getFirstProperty("PHOTO")).getImageData());

		assertSameContact(card);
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

/*
 * Runs CardDavSync against a local DAV server holding one address book and one event calendar,
 * started once for the class. One test checks that discovery returns just the address book; the
 * other takes one card through upload, sync listing, fetch and delete. As in the calendar test, a
 * sync token read before each change limits the next sync to that change, and cards loaded by
 * fetchCards outlive the delete for one fetch.
 */
package caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dmfs.dav.resources.CardDavAddressbookResource;
import org.dmfs.norvavo.vcard.VCard;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dav.sync.SyncProperties;
import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import testsupport.Radicale;


/**
 * The CardDAV client against Radicale, driven the way the setup screens and the contacts sync adapter drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDavSyncTest
{
	private static Radicale radicale;


	@BeforeClass
	public static void startServer() throws Exception
	{
		radicale = Radicale.start("bob", "secret");
		radicale.createAddressBook("bob", "contacts", "Contacts");
		// The event calendar is there so address book discovery has to leave it out.
		radicale.createCalendar("bob", "work", "Work", "#FF0000FF", "VEVENT");
		// the components the parser knows (the app registers them when VCardResource loads, which these calls do not reach)
		VCard.registerVCard();
	}


	@AfterClass
	public static void stopServer() throws Exception
	{
		radicale.close();
	}


	private static CardDavSync client(String path)
	{
		CardDavSync sync = new CardDavSync(radicale.url() + path);
		sync.setBasicCredentials("bob", "secret");
		return sync;
	}


	@Test
	public void discoveryFindsTheAddressBooksOfTheUser() throws Exception
	{
		// A one-entry map from collection URL to display name: the event calendar is not included.
		assertEquals(Collections.singletonMap(radicale.url() + "bob/contacts/", "Contacts"), client("").discoverAddressBooks("/"));
	}


	@Test
	public void cardIsUploadedListedFetchedAndDeleted() throws Exception
	{
		CardDavSync sync = client("bob/contacts/");
		assertTrue(sync.throttle());
		sync.enableWriteAccess();
		CardDavAddressbookResource book = sync.discoverAddressbook();
		assertTrue(book.supportsReport(SyncProperties.SyncCollectionNames.syncCollectionName));
		// Token taken before the upload, so the next sync lists exactly the new card.
		String token = book.getSyncToken();

		// normalizeHref builds the card's URL under the collection from a file name; the syncs
		// must report this same string.
		String url = sync.normalizeHref("jane.vcf");
		sync.putCard(url, card("Jane Doe"));

		// From the old token the sync is incremental and lists only the new card.
		sync.syncWithRetry(token);
		assertTrue(sync.isIncrementalSync());
		assertEquals(Collections.singletonList(url), list(sync.getUpdatedHrefs()));
		// A null token lists the whole book, which holds just this one card.
		sync.syncWithRetry(null);
		assertEquals(Collections.singletonList(url), list(sync.getUpdatedHrefs()));

		assertEquals("Jane Doe", sync.fetchVCard(url).getFirstProperty("FN").getValue());
		// Loads the card into the client before the delete below.
		sync.fetchCards(Collections.singletonList(url));

		token = sync.getSyncToken();
		sync.deleteResource(url);
		// the card of the multiget is handed out once, then the GET finds nothing
		assertEquals("Jane Doe", sync.fetchVCard(url).getFirstProperty("FN").getValue());
		assertNull(sync.fetchVCard(url));
		// From the token taken just before the delete, the sync reports the card as deleted.
		sync.syncWithRetry(token);
		assertEquals(Collections.singletonList(url), list(sync.getDeletedHrefs()));
	}


	private static VCard card(String name) throws Exception
	{
		// A vCard 3.0 with CRLF line ends; FN carries the name read back in the test.
		String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:jane-1\r\nFN:" + name + "\r\nN:Doe;Jane;;;\r\nEND:VCARD\r\n";
		// The cast to VCard relies on VCard.registerVCard having run in startServer.
		return (VCard) CalendarFactory.create(new ContentLineReader(new ByteArrayInputStream(vcf.getBytes(StandardCharsets.UTF_8)), "UTF-8", 0x1f), 0x1f);
	}


	private static List<String> list(Iterator<String> hrefs)
	{
		// Drains the iterator so comparing with a one-element list checks both content and count.
		List<String> result = new ArrayList<String>();
		while (hrefs.hasNext())
		{
			result.add(hrefs.next());
		}
		return result;
	}
}

/*
 * Parses the address-data of each CardDAV multiget member into a VCard and caches it in
 * owner.cachedCards under the member URI, with the unquoted etag passed to setProfile. One
 * ContentLineReader is created on the owner at first use, and each later member's bytes are fed to
 * it through setStream. Parse and I/O failures are printed and swallowed, and the member is still
 * marked handled.
 */
package caldav;

import android.text.TextUtils;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;
import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.exceptions.VCardParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.dmfs.carddav.SyncPackageState;
import org.dmfs.norvavo.vcard.VCard;
import org.dmfs.utils.StringUtils;

class VCardResponseHandler implements PropertyFilter {

    final CardDavSync owner;


    VCardResponseHandler(CardDavSync owner) {
        this.owner = owner;
    }


    @Override
    public boolean handle(DavMultistatus part) {
        try
        {
            // Looked up by name and the CardDAV namespace, unlike getetag, which is looked up by
            // name alone.
            TextProperty addressData = (TextProperty) part.getProperty("address-data", "urn:ietf:params:xml:ns:carddav");

            TextProperty etagProp = (TextProperty) part.getProperty("getetag");

            // Members without card data, without an etag of status 200 or 0, or with a collection
            // URI are skipped and left unhandled.
            if (etagProp == null || addressData == null || addressData.isEmpty()
                    || (etagProp.getStatus() != 200 && etagProp.getStatus() != 0) || part.getUri().toString()
                    .endsWith("/"))
            {
                return true;
            }

            // cache card in internal list
            ByteArrayInputStream stream = new ByteArrayInputStream(addressData.getText().getBytes());

            if (owner.vCardParser == null)
            {
                // Reader and factory get the same flags: 0x1f, plus 128 when
                // SyncPackageState.autoSyncFlag is set.
                owner.vCardParser = new ContentLineReader(stream, "UTF-8",
                        (SyncPackageState.autoSyncFlag ? 128 : 0) | 0x1f);
            }
            else
            {
                // Reusing the reader means the flags chosen at creation stay in effect for later
                // members.
                owner.vCardParser.setStream(stream);
            }

            VCard vcard =
                    (VCard) CalendarFactory.create(owner.vCardParser, 0x1f
                            | (SyncPackageState.autoSyncFlag ? 128 : 0));

            // A null result caches nothing, yet the member is still marked handled below.
            if (vcard != null)
            {
                String etag = etagProp.getText();

                if (!TextUtils.isEmpty(etag))
                {
                    // setProfile receives the unquoted etag, and an empty or null etag skips the
                    // call.
                    vcard.setProfile(StringUtils.unquote(etag));
                }

                owner.cachedCards.put(part.getUri().toString(), vcard);
            }

        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (VCardParseException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        part.markHandled();
        return true;
    }

}

/*
 * Picks CardDAV or GroupDAV address-book collections out of a multistatus response and records
 * each one in a shared map from its slash-terminated href to a display name. A member qualifies
 * only when its resourcetype names both a collection type and an address-book type. Its name comes
 * from displayname or, failing that, from the last path segment.
 */
package caldav;

import android.text.TextUtils;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.ResourceTypeProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;

import java.util.Map;

class AddressBookDiscoverer implements PropertyFilter {

    final CardDavSync owner;
    /**
     * Caller-owned map filled by handle; keys are hrefs and values are display names, and a later
     * member with the same href overwrites the earlier name.
     */
    final Map addressBooks;


    AddressBookDiscoverer(CardDavSync owner, Map addressBooks) {
        this.owner = owner;
        this.addressBooks = addressBooks;
    }


    @Override
    public boolean handle(DavMultistatus part) {
        ResourceTypeProperty resourceTypeProp = (ResourceTypeProperty) part.getProperty("resourcetype");

        // Members without a resourcetype cannot be classified, so they are skipped and true is
        // still returned.
        if (resourceTypeProp == null)
        {
            return true;
        }

        Log2.debug("org.dmfs.dav.CardDav", "resourcetypes " + TextUtils.join(" ", resourceTypeProp.getTypes()));

        if ((resourceTypeProp.hasType("DAV::collection") || resourceTypeProp.hasType(":collection"))
                && (resourceTypeProp.hasType("urn:ietf:params:xml:ns:carddav:addressbook") ||
                resourceTypeProp.hasType("http://groupdav.org/:vcard-collection")))
        {
            // addressbook found
            String displayNameStr = null;
            if (part.getProperty("displayname") != null)
            {
                displayNameStr = ((TextProperty) part.getProperty("displayname")).getText();
                Log2.debug("org.dmfs.dav.CardDav", "addressbook found " + displayNameStr);
            }

            String hrefStr = part.getUri().toString();
            // Appending the slash makes ".../contacts" and ".../contacts/" produce one key.
            if (!hrefStr.endsWith("/"))
            {
                hrefStr = hrefStr + "/";
            }

            if (TextUtils.isEmpty(displayNameStr))
            {
                String fullPath = part.getUri().getPath();
                // Fallback name from the path: "/dav/contacts/" drops its trailing slash to become
                // "/dav/contacts" and yields "contacts".
                String dir = fullPath.substring(0, fullPath.length() + (fullPath.endsWith("/") ? -1 : 0));
                displayNameStr = dir.substring(dir.lastIndexOf("/") + 1);
            }


            // register the addressbook collections we've found
            addressBooks.put(hrefStr, displayNameStr);
        }

        return true;
    }

}

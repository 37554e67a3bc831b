/*
 * Scans multistatus members for address-book collections and stores them in the given map, keyed
 * by href with a trailing slash added. A member matches when its resourcetype names a collection
 * (DAV: or empty namespace) and also a CardDAV address book or GroupDAV vCard collection. The
 * display name falls back to the final path segment when displayname is missing or empty.
 */
package caldav;

import android.text.TextUtils;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.ResourceTypeProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;

import java.util.Map;

class AddressBookLister implements PropertyFilter {

    final CardDavSync owner;
    /**
     * Output map shared with the caller; put replaces any name already stored for the same href.
     */
    final Map addressBooks;


    AddressBookLister(CardDavSync owner, Map addressBooks) {
        this.owner = owner;
        this.addressBooks = addressBooks;
    }


    @Override
    public boolean handle(DavMultistatus part) {
        ResourceTypeProperty resourceTypeProp = (ResourceTypeProperty) part.getProperty("resourcetype");

        if (resourceTypeProp == null)
        {
            return true;
        }

        Log2.debug("org.dmfs.dav.CardDav", "resourcetypes " + TextUtils.join(" ", resourceTypeProp.getTypes()));

        // Both groups must match, so a plain collection or a lone address-book type is not
        // recorded.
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
            if (!hrefStr.endsWith("/"))
            {
                hrefStr = hrefStr + "/";
            }

            if (TextUtils.isEmpty(displayNameStr))
            {
                String fullPath = part.getUri().getPath();
                // Strips one trailing slash before taking the text after the last slash, so
                // "/books/work/" gives "work", and a root path "/" gives an empty name.
                String dir = fullPath.substring(0, fullPath.length() + (fullPath.endsWith("/") ? -1 : 0));
                displayNameStr = dir.substring(dir.lastIndexOf("/") + 1);
            }


            // register the addressbook collections we've found
            addressBooks.put(hrefStr, displayNameStr);
        }

        // Returns true for every member, including the ones skipped above.
        return true;
    }

}

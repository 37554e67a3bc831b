/*
 * Sorts the members of a CardDAV change report into the owner's deletedHrefs, updatedHrefs and
 * newHrefs sets, and records each kept member's unquoted etag in owner.etagsByHref. A member with
 * status 507 sets owner.shared. Members with status 404 skip the etag and content-type checks and
 * count as deletions. Other members need a usable etag and a vCard content type, with a .vcf
 * exception for iCloud hosts.
 */
package caldav;

import android.text.TextUtils;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;

import java.util.Set;

import org.dmfs.utils.StringUtils;

class ChangeResponseHandler implements PropertyFilter {

    final CardDavSync owner;
    /**
     * When non-empty, members with status 200 go to newHrefs instead of updatedHrefs.
     */
    final String modifiedMarker;


    ChangeResponseHandler(CardDavSync owner, String modifiedMarker) {
        this.owner = owner;
        this.modifiedMarker = modifiedMarker;
    }


    @Override
    public boolean handle(DavMultistatus part) {

        DavProperty etagProp = part.getProperty("getetag");

        TextProperty contenttypeProp = (TextProperty) part.getProperty("getcontenttype");

        if (part.getStatus() == 507)
        {
            // insuffient storage. retrieval incomplete
            Log2.debug("org.dmfs.dav.CardDav", "more to come");
            // Returns before markHandled, so this member stays unhandled.
            owner.shared = true;
            return true;
        }
        if (part.getStatus() != 404)
        {
            // An etag status of 0 is accepted like 200.
            if (etagProp == null || (etagProp.getStatus() != 200 && etagProp.getStatus() != 0))
            {
                // no etag. ignore this
                return true;
            }

            if (contenttypeProp == null || (contenttypeProp.getStatus() != 0 && contenttypeProp.getStatus() != 200))
            {
                // a member without a valid content type, accepted only for .vcf resources on contacts.icloud.com
                if (!(owner.baseUri.getHost().contains("contacts.icloud.com") &&
                        part.getUri().toString().toLowerCase().endsWith(".vcf")))
                {
                    return true;
                }
            }
            else if (!contenttypeProp.getText().toLowerCase().contains("vcard"))
            {
                // no vcard, ignore this
                return true;
            }
        }

        // get href

        String href = part.getUri().toString();

        Set set;
        if (part.getStatus() == 404)
        {
            Log2.debug("org.dmfs.dav.CardDav", "removed item: " + href + " " + part.getStatus());
            set = owner.deletedHrefs;
            set.add(href);
        }
        else if (part.getStatus() == 201 || part.getStatus() == 0)
        {
            String etag = StringUtils.unquote(((TextProperty) etagProp).getText());

            owner.etagsByHref.put(href, etag);

            Log2.debug("org.dmfs.dav.CardDav", "new item: " + href.substring(href.lastIndexOf('/') + 1) + " " + part.getStatus() + " " +
                    etag);

            set = owner.updatedHrefs;
            set.add(href);
        }
        else if (part.getStatus() == 200)
        {
            String etag = StringUtils.unquote(((TextProperty) etagProp).getText());

            owner.etagsByHref.put(href, etag);

            if (!TextUtils.isEmpty(modifiedMarker))
            {
                Log2.debug("org.dmfs.dav.CardDav", "changed item: " + href.substring(href.lastIndexOf('/') + 1) + " " + part.getStatus() +
                        " " + etag);

                set = owner.newHrefs;
            }
            else
            {
                set = owner.updatedHrefs;
            }
            set.add(href);
        }

        // Members that reach this point are marked handled even when their status, for example
        // 403, put them in no set.
        part.markHandled();

        return true;
    }
}

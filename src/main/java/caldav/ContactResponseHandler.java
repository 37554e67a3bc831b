/*
 * Records vCard members of a CardDAV listing in owner.etagsByHref with their unquoted etag, and
 * adds those with status 200, 201 or 0 to owner.updatedHrefs. On three listed hosts, any member
 * whose URI has no trailing slash is accepted. Elsewhere a member needs a non-empty content type
 * containing vcard or a .vcf URI, an etag with status 200 or 0, and no trailing slash.
 */
package caldav;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;

import org.dmfs.utils.StringUtils;

class ContactResponseHandler implements PropertyFilter {

    final CardDavSync owner;


    ContactResponseHandler(CardDavSync owner) {
        this.owner = owner;
    }


    @Override
    public boolean handle(DavMultistatus part) {
        TextProperty contenttypeProp = (TextProperty) part.getProperty("getcontenttype");

        DavProperty etagProp = part.getProperty("getetag");

        String uriStr = part.getUri().toString();

        // The host match is exact equality, so a subdomain of google.com does not qualify.
        if (
                ("carddav.address.yahoo.com".equals(owner.baseUri.getHost()) || "google.com".equals(owner
                        .baseUri.getHost()) || "www.googleapis.com".equals(owner.baseUri.getHost())) &&
                        !uriStr.endsWith("/"))
        {
            // members on these hosts are accepted without further checks
        }
        else if (contenttypeProp == null || etagProp == null || contenttypeProp.isEmpty() || (
                !contenttypeProp.getText().toLowerCase().contains("vcard") &&
                        !uriStr.toLowerCase().endsWith(".vcf")) || (etagProp.getStatus() != 200 &&
                etagProp.getStatus() != 0) || uriStr.endsWith("/"))
        {
            // ignore this
            Log2.info("org.dmfs.dav.CardDav",
                    "ignoring non-contact result " + uriStr + " with content-type: " +
                            (contenttypeProp == null ? "null" : contenttypeProp.getText()));
            return true;
        }

        String etag = StringUtils.unquote(((TextProperty) etagProp).getText());
        // The etag is stored before the status test, so members with other statuses still update
        // etagsByHref.
        owner.etagsByHref.put(uriStr, etag);

        if (part.getStatus() == 200 || part.getStatus() == 201 || part.getStatus() == 0)
        {
            String name = uriStr.substring(uriStr.lastIndexOf('/') + 1);

            Log2.debug("org.dmfs.dav.CardDav",
                    "found item: " + name + " " + part.getStatus() + " " + etag + "  " +
                            (contenttypeProp == null ? null : contenttypeProp.getText()));

            owner.updatedHrefs.add(uriStr);
        }

        // Skipped members returned earlier and are not marked handled.
        part.markHandled();
        return true;
    }
}

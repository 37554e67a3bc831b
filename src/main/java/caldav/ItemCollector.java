package caldav;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;

import org.dmfs.utils.StringUtils;

/**
 * Like ComponentItemCollector but without content-type checks. Every member with a usable etag
 * that urlFilter does not match goes into resolvedUrls and changedUrls.
 */
class ItemCollector implements PropertyFilter {

    final CalDavSync owner;

    final String collectionPath;


    ItemCollector(CalDavSync owner, String collectionPath) {
        this.owner = owner;
        this.collectionPath = collectionPath;
    }


    @Override
    public boolean handle(DavMultistatus part) {
        DavProperty etagProp = part.getProperty("getetag");

        if (etagProp == null || (etagProp.getStatus() != 200 && etagProp.getStatus() != 0))
        {
            // no etag. ignore this
            return true;
        }

        if (collectionPath.equals(part.getHref().getPath()))
        {
            // this is the parent. return immediately
            return true;
        }

        if (part.getStatus() == 200 || part.getStatus() == 201 || part.getStatus() == 0)
        {
            String uriStr = part.getHref().toString();

            // process only items that are not excluded by the filter
            if (owner.urlFilter == null || !owner.urlFilter.matches(uriStr))
            {
                String etag = StringUtils.unquote(((TextProperty) etagProp).getText());

                // Keyed by the full href string, with quotes removed from the etag.
                owner.resolvedUrls.put(uriStr, etag);

                Log2.debug("org.dmfs.dav.CalDav", "item: " + uriStr.substring(uriStr.lastIndexOf('/') + 1) + " " + part.getStatus() + " " +
                        etag);

                owner.changedUrls.add(uriStr);
            }
        }
        // Marked handled even when the status or urlFilter excluded the part.
        part.markHandled();
        return true;
    }

}

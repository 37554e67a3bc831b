package caldav;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;

import org.dmfs.utils.StringUtils;

/**
 * Like ComponentItemCollector but without content-type checks. Every member with a usable etag
 * that is not in the owner's resource store of ignored resources goes into resolvedUrls and changedUrls.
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

        if (collectionPath.equals(part.getUri().getPath()))
        {
            // this is the parent. return immediately
            return true;
        }

        if (part.getStatus() == 200 || part.getStatus() == 201 || part.getStatus() == 0)
        {
            String uriStr = part.getUri().toString();

            // process only items that are not excluded by the filter
            if (owner.resourceStore == null || !owner.resourceStore.hasResource(uriStr))
            {
                String etag = StringUtils.unquote(((TextProperty) etagProp).getText());

                // Keyed by the full href string, with quotes removed from the etag.
                owner.resolvedUrls.put(uriStr, etag);

                Log2.debug("org.dmfs.dav.CalDav", "item: " + uriStr.substring(uriStr.lastIndexOf('/') + 1) + " " + part.getStatus() + " " +
                        etag);

                owner.changedUrls.add(uriStr);
            }
        }
        // Marked handled even when the status or the resource store excluded the part.
        part.markHandled();
        return true;
    }

}

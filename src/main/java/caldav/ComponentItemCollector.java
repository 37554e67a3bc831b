/*
 * Filters calendar collection listings for CalDAV sync. It keeps members whose etag status is 200
 * or 0 and whose own status is 200, 201 or 0. The etag check runs before the parent-path check.
 * The content-type check runs only when getcontenttype is a TextProperty with status 200, so a
 * missing or unparsable content type still lets the member through.
 */
package caldav;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.TextProperty;
import app.sync.log.Log2;

import org.dmfs.utils.StringUtils;

/**
 * Collects calendar members into owner.resolvedUrls (href to unquoted etag) and owner.changedUrls.
 * It skips the collection itself, members held in the owner's resource store of ignored resources, and resources whose
 * content type is not text/calendar or names another component.
 */
class ComponentItemCollector implements PropertyFilter {

    final CalDavSync owner;

    /**
     * Compared with the member URI's path to recognise the collection's own entry, so it must
     * match that path exactly, trailing slash included.
     */
    final String collectionPath;
    /**
     * Expected component name, compared case-insensitively with the content type's component
     * parameter; null accepts any component.
     */
    final String componentType;


    ComponentItemCollector(CalDavSync owner, String collectionPath, String componentType) {
        this.owner = owner;
        this.collectionPath = collectionPath;
        this.componentType = componentType;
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
            String url = part.getUri().toString();

            // process only items that are not excluded by the filter
            if (owner.resourceStore == null || !owner.resourceStore.hasResource(url))
            {
                String etag = StringUtils.unquote(((TextProperty) etagProp).getText());

                String name = url.substring(url.lastIndexOf('/') + 1);

                // check the content-type
                DavProperty prop = part.getProperty("getcontenttype");

                if (prop != null && prop instanceof TextProperty && prop.getStatus() == 200)
                {
                    String contentTypeStr = ((TextProperty) prop).getText();

                    try
                    {
                        ContentType contentType = new ContentType(contentTypeStr);

                        if (!"text/calendar".equalsIgnoreCase(contentType.mimeType))
                        {
                            Log2.warn("org.dmfs.dav.CalDav",
                                    "ignoring resource " + name + " with invalid content type " + contentType.mimeType);
                            // Returns before markHandled, so rejected members stay unhandled.
                            return true;
                        }

                        ContentType.Parameter componentParam = contentType.getParameter("component");

                        // Example: "text/calendar; component=VTODO" with componentType "VEVENT" is
                        // rejected, while a content type with no component parameter is kept.
                        if (componentParam != null && componentType != null && !componentType
                                .equalsIgnoreCase(componentParam.value))
                        {
                            Log2.warn("org.dmfs.dav.CalDav",
                                    "ignoring resource " + name + " with wrong component type " + componentParam.value);
                            return true;
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        // invalid content type
                        Log2.warn("org.dmfs.dav.CalDav", "could not parse content-type: " + contentTypeStr);
                    }

                }

                // Also reached after a content-type parse failure, so such members are still
                // collected.
                Log2.debug("org.dmfs.dav.CalDav", "item: " + name + " " + part.getStatus() + " " + etag);

                owner.resolvedUrls.put(url, etag);
                owner.changedUrls.add(url);
            }
        }
        // Marks the member handled also when its status was outside 200, 201 and 0, or when the
        // resource store excluded it.
        part.markHandled();
        return true;
    }

}

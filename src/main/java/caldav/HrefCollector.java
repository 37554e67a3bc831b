/*
 * Gathers every href listed in any HrefProperty of a multistatus member. Each href is resolved
 * against that member's URI and added to the caller's set in absolute ASCII form. All properties
 * are examined rather than a named one, and the member is not marked handled.
 */
package caldav;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.HrefProperty;
import app.sync.caldav.model.PropertyFilter;

import java.net.URI;
import java.util.Iterator;
import java.util.Set;

class HrefCollector implements PropertyFilter {

    final CardDavSync owner;
    /**
     * Caller-owned set, so duplicate hrefs collapse into one entry.
     */
    final Set urls;


    HrefCollector(CardDavSync owner, Set urls) {
        this.owner = owner;
        this.urls = urls;
    }


    @Override
    public boolean handle(DavMultistatus part) {
        URI href = part.getUri();

        Iterator<DavProperty> properties = part.getProperties();
        while (properties.hasNext())
        {
            DavProperty prop = properties.next();

            if (prop instanceof HrefProperty)
            {
                // found an href gather it
                HrefProperty hrefProperty = (HrefProperty) prop;

                if (hrefProperty != null)
                {
                    for (String url : hrefProperty.getHrefs())
                    {
                        // make absolute href
                        urls.add(href.resolve(url).toASCIIString());
                    }
                }
            }

        }

        return true;

    }
}

package app.dav.addmember;

import app.dav.props.DavProperties;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.ChildElementHandler;

import java.net.URI;

/**
 * DAV element names.
 * 
 */
public class AddMemberProperties {

/** <code>&#123;DAV:&#125;add-member</code> property. */
    public static final ColumnKeys<URI> addMemberProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "add-member"),
                new ChildElementHandler(DavProperties.hrefProp));
    
}

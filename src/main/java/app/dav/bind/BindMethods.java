/*
 * Defines the BIND, UNBIND and REBIND HTTP method constants and one key for the DAV:resource-id
 * element, whose value is read and written as a plain string.
 */
package app.dav.bind;

import app.http.HttpMethod;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.StringHandler;

/**
 * BIND methods and properties.
 * 
 */
public final class BindMethods {

    /** HTTP <code>BIND</code> method. */
    public static final HttpMethod BIND_METHOD
        = HttpMethod.of("BIND");
    
    /** HTTP <code>UNBIND</code> method. */
    public static final HttpMethod UNBIND_METHOD
        = HttpMethod.of("UNBIND");
    
    /** HTTP <code>REBIND</code> method. */
    public static final HttpMethod REBIND_METHOD
        = HttpMethod.of("REBIND");

    /** <code>&#123;DAV:&#125;resource-id</code> property. */
    static final ColumnKeys<String> resourceIdProp = ColumnKeys.of(
            AttributeName.of("DAV:", "resource-id"),
            StringHandler.INSTANCE);
    
    /**
     * Republishes the package-private resourceIdProp under a public name. Both fields hold the
     * same instance, so identity comparisons against either one agree.
     */
    public static final class ResourceIdProperties {

        /** <code>&#123;DAV:&#125;resource-id</code> property. */
        public static final ColumnKeys<String> resourceIdProp
            = BindMethods.resourceIdProp;
        
    }

}

/*
 * Gathers WebDAV method constants and the keys that tie each DAV: element name to the handler that
 * parses and writes its value; each key's type parameter gives the Java type that handler
 * produces. Several keys are built from others: location, lockroot and locktoken wrap hrefProp in
 * a ChildElementHandler, and set and remove wrap propProp the same way. Static fields initialize
 * in textual order, so hrefProp and propProp must stay declared above those users. statusProp and
 * timeoutProp both yield Integer values but use different handlers. Lock scope and type names live
 * in nested classes, and per-resource keys sit in ResourceProperties.
 */
package app.dav.props;

import app.http.HttpMethod;
import caldav.ContentType;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.AttributeNameHandler;
import app.xml.handlers.ChildElementHandler;
import app.xml.handlers.IntegerHandler;
import app.xml.handlers.PropertyMapHandler;
import app.xml.handlers.SetHandler;
import app.xml.handlers.StringHandler;
import app.xml.handlers.UriHandler;

import java.net.URI;
import java.util.Map;
import java.util.Set;

/**
 * Well known WebDAV methods and properties.
 * 
 */
public final class DavProperties {
    
    /** WebDAV <code>PROPFIND</code> HTTP method. */
    public static final HttpMethod PROPFIND_METHOD
        = HttpMethod.of("PROPFIND");
    
    /** WebDAV <code>PROPPATCH</code> HTTP method. */
    public static final HttpMethod PROPPATCH_METHOD
        = HttpMethod.of("PROPPATCH");
    
    /** WebDAV <code>MKCOL</code> HTTP method. */
    public static final HttpMethod MKCOL_METHOD
        = HttpMethod.of("MKCOL");
    
    /** <strong>DAV:</strong>&#123;allprop&#125; property. */
    public static final ColumnKeys<AttributeName> allpropProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "allprop"),
                AttributeNameHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;collection&#125; property. */
    public static final AttributeName collectionType
        = AttributeName.of("DAV:", "collection");
    
    /** <strong>DAV:</strong><code>&lt;collection&#125;</code>
     * property. */
    public static final ColumnKeys<AttributeName> collectionProp
        = ColumnKeys.of(
                collectionType,
                AttributeNameHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;depth&#125; property. */
    public static final ColumnKeys<Depth> depthProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "depth"),
                Depth.HANDLER);
    
    /** <strong>DAV:</strong>&#123;error&#125; property. */
    public static final ColumnKeys<ResourceType> errorProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "error"),
                ResourceType.HANDLER);
    
    /** <strong>DAV:</strong><code>&lt;exclusive&gt;</code> property. */
    public static final ColumnKeys<AttributeName> exclusiveLockScope
        = ColumnKeys.of(
                LockScopes.exclusiveScope,
                AttributeNameHandler.INSTANCE);
       
    /** <strong>DAV:</strong>&#123;href&#125; property. */
    public static final ColumnKeys<URI> hrefProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "href"),
                UriHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;include&#125; property. */
    public static final ColumnKeys<Map<ColumnKeys<?>, Object>> includeProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "include"),
                PropertyMapHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;location&#125; property. */
    public static final ColumnKeys<URI> locationProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "location"),
                new ChildElementHandler(hrefProp));
    
    /** <strong>DAV:</strong>&#123;lockroot&#125; property. */
    public static final ColumnKeys<URI> lockrootProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "lockroot"),
                new ChildElementHandler(hrefProp));
    
    /** <strong>DAV:</strong>&#123;locktoken&#125; property. */
    public static final ColumnKeys<URI> locktokenProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "locktoken"),
                new ChildElementHandler(hrefProp));
    
    /** <strong>DAV:</strong><code>&lt;locktype&gt;</code>
     * property. */
    public static final ColumnKeys<AttributeName> locktypeProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "locktype"),
                AttributeNameHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;multistatus&#125; property. */
    public static final ColumnKeys<MultiStatus> multistatusProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "multistatus"),
                MultiStatus.HANDLER);
    
    /** <strong>DAV:</strong>&#123;prop&#125; property. */
    public static final ColumnKeys<Map<ColumnKeys<?>, Object>> propProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "prop"),
                PropertyMapHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;propertyupdate&#125; property. */
    public static final ColumnKeys<PropertyContainer> propertyupdateProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "propertyupdate"),
                PropertyContainer.HANDLER);
    
    /** <strong>DAV:</strong>&#123;propfind&#125; property. */
    public static final ColumnKeys<PropFind> propfindProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "propfind"),
                PropFind.HANDLER);
    
    /** <strong>DAV:</strong><code>&lt;propname&gt;</code>
     * property. */
    public static final ColumnKeys<AttributeName> propnameProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "propname"),
                AttributeNameHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;propstat&#125; property. */
    public static final ColumnKeys<PropStat> propstatProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "propstat"),
                PropStat.HANDLER);
    
    /** <strong>DAV:</strong>&#123;remove&#125; property. */
    public static final ColumnKeys<Map<ColumnKeys<?>, Object>> removeProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "remove"),
                new ChildElementHandler(propProp));
    
    /** <strong>DAV:</strong>&#123;response&#125; property. */
    public static final ColumnKeys<Response> responseProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "response"),
                Response.HANDLER);
    
    /** <strong>DAV:</strong>&#123;responsedescription&#125; property. */
    public static final ColumnKeys<String> responsedescriptionProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "responsedescription"),
                StringHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;set&#125; property. */
    public static final ColumnKeys<Map<ColumnKeys<?>, Object>> setProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "set"),
                new ChildElementHandler(propProp));
    
    /** <strong>DAV:</strong><code>&lt;shared&gt;</code> property. */
    public static final ColumnKeys<AttributeName> sharedLockScope
        = ColumnKeys.of(
                LockScopes.sharedScope,
                AttributeNameHandler.INSTANCE);
    
    /** <strong>DAV:</strong>&#123;status&#125; property. */
    public static final ColumnKeys<Integer> statusProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "status"),
                new IntegerValueHandler());
    
    /** <strong>DAV:</strong>&#123;timeout&#125; property. */
    public static final ColumnKeys<Integer> timeoutProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "timeout"),
                IntegerHandler.INSTANCE);
    
    /** <strong>DAV:</strong><code>&lt;write&gt;</code> property. */
    public static final ColumnKeys<AttributeName> writeLockType
        = ColumnKeys.of(
                LockTypes.writeType,
                AttributeNameHandler.INSTANCE);
    
    /**
     * Keys for properties that describe a single resource. displayname, getcontentlanguage and
     * getetag stay strings, and getcontentlength is an Integer. resourcetype becomes a set of
     * names through a SetHandler wrapped around the name handler. getcontenttype goes through
     * ContentTypeHandler, which builds a fresh ContentType from the element text on every parse
     * and writes no text when the value is null. contentTypeProp and resourceTypeProp each build
     * their own handler instance once, when this class is first initialized.
     */
    public static final class ResourceProperties {

        /** <strong>DAV:</strong>&#123;displayname&#125; property. */
        public static final ColumnKeys<String> displayNameProp
            = ColumnKeys.of(
                    AttributeName.of("DAV:", "displayname"),
                    StringHandler.INSTANCE);
        
        /** <strong>DAV:</strong>&#123;getcontentlanguage&#125;
         * property. */
        public static final ColumnKeys<String> contentLanguageProp
            = ColumnKeys.of(
                    AttributeName.of("DAV:", "getcontentlanguage"),
                    StringHandler.INSTANCE);
        
        /** <strong>DAV:</strong>&#123;getcontentlength&#125; property. */
        public static final ColumnKeys<Integer> contentLengthProp
            = ColumnKeys.of(
                    AttributeName.of("DAV:", "getcontentlength"),
                    IntegerHandler.CONTENT_LENGTH);
        
        /** <strong>DAV:</strong>&#123;getcontenttype&#125; property. */
        public static final ColumnKeys<ContentType> contentTypeProp
            = ColumnKeys.of(
                    AttributeName.of("DAV:", "getcontenttype"),
                    new ContentTypeHandler());
        
        /** <strong>DAV:</strong>&#123;getetag&#125; property. */
        public static final ColumnKeys<String> etagProp
            = ColumnKeys.of(
                    AttributeName.of("DAV:", "getetag"),
                    StringHandler.INSTANCE);
        
        /** <strong>DAV:</strong>&#123;resourcetype&#125; property. */
        public static final ColumnKeys<Set<AttributeName>> resourceTypeProp
            = ColumnKeys.of(
                    AttributeName.of("DAV:", "resourcetype"),
                    new SetHandler(AttributeNameHandler.INSTANCE));
        
    }
    
    /**
     * Names for the two lock scopes. The outer exclusiveLockScope and sharedLockScope keys read
     * these fields even though this class is declared after them. Each value comes from a method
     * call rather than a compile-time constant, so the first read runs this class's initializer
     * before returning, and the outer keys get a built name. Had these fields been declared in the
     * outer class below their users, a qualified read from above them would see null during
     * initialization.
     */
    public static final class LockScopes {

        /**
         * Element name for the exclusive scope. exclusiveLockScope pairs it with
         * AttributeNameHandler, so that key's value is the AttributeName itself rather than text.
         */
        public static final AttributeName exclusiveScope
            = AttributeName.of("DAV:", "exclusive");
        
        /**
         * Element name for the shared scope. sharedLockScope pairs it with AttributeNameHandler in
         * the same way, giving an AttributeName-valued key.
         */
        public static final AttributeName sharedScope
            = AttributeName.of("DAV:", "shared");

    }
    
    /**
     * Lock type names, read by the outer writeLockType. As with LockScopes, that first read
     * initializes this class before the outer field stores the name.
     */
    public static final class LockTypes {

        /**
         * Element name for the write lock type. The outer writeLockType turns it into an
         * AttributeName-valued key.
         */
        public static final AttributeName writeType
            = AttributeName.of("DAV:", "write");
        
    }
    
}

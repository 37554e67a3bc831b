package app.dav.sync;

import h.a.d.dav.DavProperties;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.AttributeNameHandler;
import app.xml.handlers.StringHandler;

/**
 * Collection synchronization report element names.
 * 
 */
public final class SyncProperties {

    /**
     * <code>&#123;DAV:&#125;sync-collection</code> property.
     */
    public static final ColumnKeys<AttributeName> syncCollectionProp
        = ColumnKeys.of(
                SyncCollectionNames.syncCollectionName,
                AttributeNameHandler.INSTANCE,
                DavProperties.reportSet);
    
    /**
     * <code>&#123;DAV:&#125;sync-collection</code> object property.
     */
    public static final ColumnKeys<SyncCollectionRequest> syncCollectionBean
        = ColumnKeys.of(
                SyncCollectionNames.syncCollectionName,
                SyncCollectionRequest.HANDLER);
    
    /** <code>&#123;DAV:&#125;sync-token</code> property. */
    public static final ColumnKeys<String> syncTokenProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "sync-token"),
                StringHandler.INSTANCE);
    
    /** <code>&#123;DAV:&#125;sync-level</code> property. */
    public static final ColumnKeys<SyncLevel> syncLevelProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "sync-level"),
                SyncLevel.handler);
    
    /**
     * Alias of syncTokenProp. Both names hold the same instance, which SyncCollectionHandler
     * matches by reference.
     */
    public static final class SyncTokenProperties {

        /**
         * <code>&#123;DAV:&#125;sync-token</code> property.
         */
        public static final ColumnKeys<String> syncTokenName
            = syncTokenProp;
        
    }
    
    /**
     * syncCollectionProp and syncCollectionBean share this single name but use different handlers.
     * One treats the element as a bare name that is also registered in the scope of DavProperties.reportSet,
     * and the other parses it into a SyncCollectionRequest. Initialized lazily, so the outer
     * fields can read it from above its declaration.
     */
    public static final class SyncCollectionNames {

        public static final AttributeName syncCollectionName
            = AttributeName.of("DAV:", "sync-collection");
        
    }
    
}

package app.dav.sync;

import caldav.DavBean;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.Serializer;

import java.util.Map;

/**
 * WebDAV Collection Synchronization request bean.
 * 
 */
public final class SyncCollectionRequest extends DavBean {
    
    /** {@link SyncCollectionRequest} handler. */
    static final Serializer<SyncCollectionRequest> HANDLER =
        new SyncCollectionHandler();
    
    /**
     * WebDAV Collection Synchronization <code>&lt;sync-token&gt;</code> property.
     */
    String token;
    
    /**
     * WebDAV Collection Synchronization <code>&lt;sync-level&gt;</code>
     * property.
     */
    SyncLevel level;
    
    /**
     * <code>&lt;limit&gt;</code> element content.
     */
    Map<ColumnKeys<?>, Object> props;
    
    /**
     * Default setup.
     */
    public SyncCollectionRequest() {
        // Defaults: an empty token, level one, and no limit map until a limit element is parsed.
        super();
        token = "";
        level = SyncLevel.one;
        props = null;
    }
    
    /**
     * Restores the constructor defaults so the bean can be reused. Maps are cleared in place
     * rather than replaced, so any holder of the same map sees it emptied. A null map is left
     * null.
     */
    @Override
    public void reset() {
        this.token = "";
        this.level = SyncLevel.one;
        if (this.props != null) {
            this.props.clear();
        }
        if (this.properties != null) {
            this.properties.clear();
        }
    }
    
}

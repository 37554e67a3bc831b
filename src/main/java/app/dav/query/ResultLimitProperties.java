package app.dav.query;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.IntegerHandler;
import app.xml.handlers.PropertyMapHandler;

import java.util.Map;

/**
 * Result limit element names.
 * 
 */
public final class ResultLimitProperties {
    
    /** <code>&#123;DAV:&#125;nresults</code> property. */
    public static final ColumnKeys<Integer> nresultsProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "nresults"),
                IntegerHandler.INSTANCE);
    
    /** <code>&#123;DAV:&#125;limit</code> property. */
    public static final ColumnKeys<Map<ColumnKeys<?>, Object>> limitProp
        = ColumnKeys.of(
                AttributeName.of("DAV:", "limit"),
                PropertyMapHandler.INSTANCE);
    
}

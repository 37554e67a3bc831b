/*
 * Declares WebDAV property keys, each pairing a DAV: qualified name with the handler that converts
 * its value. The keys nest. supported-method-set is a set of supportedMethod entries, read by
 * SupportedMethodConverter through the 'name' attribute. supported-report-set wraps
 * supported-report, which wraps report, a set of attribute names. Package-private keys are
 * republished through StandardProperties so that code outside the package reaches them there.
 */
package h.a.d.dav;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.SetHandler;
import app.xml.handlers.AttributeNameHandler;
import app.xml.handlers.StringHandler;
import lib.caldav.model.names.NameSetConverter;
import app.http.HttpMethod;

import java.util.Set;

/**
 * Holds only static keys and a nested class. nameKey is shared with SupportedMethodConverter,
 * which compares attribute names to it by reference.
 */
public final class DavProperties {
    /**
     * The 'name' attribute.
     */
    static final AttributeName nameKey = AttributeName.of("name");

    /**
     * Built once from the method name 'REPORT' and shared. None of the keys below refer to it.
     */
    public final static HttpMethod reportMethod = HttpMethod.of("REPORT");


    /**
     * Property 'supported-method', consisting of the 'name' attribute.
     */
    public final static ColumnKeys<HttpMethod> supportedMethod = ColumnKeys
            .of(AttributeName.of("DAV:", "supported-method"),
                    new SupportedMethodConverter());

    /**
     * Property 'report'.
     */
    public final static ColumnKeys<Set<AttributeName>> reportSet = ColumnKeys
            .of(AttributeName.of("DAV:", "report"),
                    new SetHandler(AttributeNameHandler.INSTANCE));

    /**
     * Property 'supported-report' for supported report types.
     */
    public final static ColumnKeys<Set<AttributeName>> supportedReport = ColumnKeys
            .of(AttributeName.of("DAV:", "supported-report"),
                    new NameSetConverter(reportSet));

    /**
     * comment property.
     */
    static final ColumnKeys<String> comment = ColumnKeys
            .of(AttributeName.of("DAV:", "comment"), StringHandler.INSTANCE);

    /**
     * creator-displayname property.
     */
    static final ColumnKeys<String> creatorDisplayName = ColumnKeys
            .of(AttributeName.of("DAV:", "creator-displayname"),
                    StringHandler.INSTANCE);

    /**
     * Property 'supported-method-set'
     */
    static final ColumnKeys<Set<HttpMethod>> supportedMethodSet = ColumnKeys
            .of(AttributeName.of("DAV:", "supported-method-set"),
                    new SetHandler(supportedMethod));

    /**
     * Property 'supported-report-set'
     */
    static final ColumnKeys<Set<AttributeName>> supportedReportSet = ColumnKeys
            .of(AttributeName.of("DAV:", "supported-report-set"),
                    new NameSetConverter(supportedReport));

    /**
     * Standard WebDAV property attributes.
     */
    public static final class StandardProperties {

        /**
         * @see DavProperties#comment
         */
        public final static ColumnKeys<String> comment = DavProperties.comment;

        /**
         * @see DavProperties#creatorDisplayName
         */
        public final static ColumnKeys<String> creatorDisplayName = DavProperties.creatorDisplayName;

        /**
         * @see DavProperties#supportedMethodSet
         */
        public final static ColumnKeys<Set<HttpMethod>> supportedMethodSet = DavProperties.supportedMethodSet;

        /**
         * @see DavProperties#supportedReportSet
         */
        public final static ColumnKeys<Set<AttributeName>> supportedReportSet = DavProperties.supportedReportSet;

    }
}

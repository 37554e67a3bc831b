package caldav;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import h.a.d.color.ColorProperties;
import h.a.d.dav.DavProperties;
import caldav.error.DavException;
import caldav.error.DavResponseException;
import caldav.error.DavServerException;
import caldav.error.DavWrapperException;
import caldav.filter.CompFilter;
import caldav.filter.Filter;
import caldav.filter.TimeRange;
import app.dav.addmember.AddMemberProperties;
import dav.methods.CalendarMultigetReport;
import dav.methods.CalendarQueryReport;
import dav.methods.DavDelete;
import dav.methods.DavGet;
import dav.methods.DavOptions;
import dav.methods.DavPost;
import dav.methods.PropFindMethod;
import dav.methods.PutMethod;
import dav.methods.SyncCollectionMethod;
import app.dav.props.Depth;
import app.dav.props.PropertyContainer;
import app.dav.props.Response;
import app.dav.props.DavProperties.ResourceProperties;
import app.sync.caldav.model.CalendarDescriptionProperty;
import app.sync.caldav.model.CalendarHomeSetProperty;
import app.sync.caldav.model.CalendarSupportProperty;
import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.GetCtagProperty;
import app.sync.caldav.model.ResourceTypeProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.ScheduleTagProperty;
import app.sync.caldav.model.ShareAccessProperty;
import app.sync.caldav.model.SupportedComponentsProperty;
import app.sync.caldav.model.TextProperty;
import app.dav.sync.SyncProperties;
import app.calendar.entity.CalendarResourceHolder;
import app.core.client.ResponseHandlers;
import app.core.client.entity.BufferedEntity;
import app.core.client.errors.AuthFailureException;
import app.core.client.errors.HttpStatusException;
import app.core.client.errors.NotFoundException;
import app.core.client.errors.RequestFailedException;
import app.core.client.errors.ResponseFailedException;
import h.a.l.EmptyIterable;
import h.a.n.f.b.JoinedIterable;
import h.a.n.f.c.e_2;
import app.core.dav.ClientOptions;
import app.core.dav.MultistatusResult;
import app.core.dav.requests.PropFindRequest;
import app.core.dav.requests.PropPatchRequest;
import app.core.http.RequestExecutor;
import lib.sync.text.tokens.TokenResolver;
import app.sync.log.Log2;
import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.MimeComponent;
import app.client.xml.ColumnKeys;
import xml.writer.WriterStateException;
import xml.writer.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.dmfs.android.davpush.client.DavPushProperties.SubscribeProperties;
import org.dmfs.android.syncutils.SyncResourceStore;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dav.resources.CalDavCalendarResource;
import org.dmfs.dav.resources.DavPrincipal;
import org.dmfs.dav.resources.FallbackValue;
import org.dmfs.dav.resources.Principal;
import org.dmfs.dav.resources.Resource;
import org.dmfs.dav.resources.SimpleResource;
import org.dmfs.norvavo.icalendar.VCalendar;
import org.dmfs.norvavo.icalendar.VEvent;
import org.dmfs.norvavo.icalendar.VTodo;
import org.dmfs.utils.StringUtils;
import org.dmfs.webcal.WebCalResource2;
import org.dmfs.webcal.WebCalResource;

/**
 * Implementation of the CalDav protocol.
 */
public class CalDavSync extends DavClient
{
    /**
     * url is null when an add-member POST returned no Location header.
     */
    public static class UploadResult
    {
        public String url;
        public String etag;
    }


    ;

    /**
     * Matches runs of characters that toSafeUrl removes, including "/", so the name stays within
     * one path segment.
     */
    private final static Pattern UNSAFE_CHARS = Pattern.compile("[^a-zA-Z0-9_\\.-]*");

    /**
     * Prefixes for some very common locations of the principal URL.
     */
    protected final static String[] WELL_KNOWN_PATHS = {
        "/.well-known/caldav",
        "/SOGo/dav/",
        "/groupdav.php/",
        "/dav/",
        "/caldav/",
        "/principals/",
        "/",
        "/remote.php/caldav/",
        "/owncloud/remote.php/caldav/",
        };

    /**
     * The URLs to sync.
     */
    private Set<String> urls;
    /**
     * The resource Ids seen when discovering a set of calendars/tasklists.
     */
    private Set<String> resourceIds;
    /**
     * The DAV capabilities/methods/etc supported by the server
     */
    private DavOptions options;
    /**
     * Links to resources in the store that don't match the desired component type
     */
    SyncResourceStore resourceStore;
    /**
     * Chosen by syncCollection and null until the first call.
     */
    private Class<? extends MimeComponent> componentClass;


    /**
     * The Context enables subscribed web calendars during discovery. Without start and end, event
     * queries carry no time range.
     */
    public CalDavSync(Context context, String uri)
    {
        super(uri);
        setUserAgent("CalDAV-Sync (Android) (like iOS/5.0.1 (9A405) dataaccessd/1.0) gzip", (TokenResolver) null);
        start = null;
        end = null;
        context2 = context;
        httpClient2 = new ClientOptions(new ClientSettings());
    }


    /**
     * Without a Context, subscribed calendars are skipped during discovery.
     */
    public CalDavSync(String uri)
    {
        super(uri);
        setUserAgent("CalDAV-Sync (Android) (like iOS/5.0.1 (9A405) dataaccessd/1.0) gzip", (TokenResolver) null);
        start = null;
        end = null;
        context2 = null;
        httpClient2 = new ClientOptions(new ClientSettings());
    }


    /**
     * Event queries get a time range only when both start and end are non-null.
     */
    public CalDavSync(String uri, Time start, Time end)
    {
        super(uri);
        setUserAgent("CalDAV-Sync (Android) (like iOS/5.0.1 (9A405) dataaccessd/1.0) gzip", (TokenResolver) null);

        this.start = start;
        this.end = end;
        context2 = null;
        httpClient2 = new ClientOptions(new ClientSettings());
    }

    /**
     * Filled by the result listeners and cleared at the start of every fetch, so they only hold
     * the outcome of the latest syncCollection.
     */
    Set<String> changedUrls = new HashSet<String>();
    Set<String> removedUrls = new HashSet<String>();
    Set<String> updatedUrls = new HashSet<String>();
    Map<String, String> resolvedUrls = new HashMap<String, String>();
    ContentLineReader parser = null;
    /**
     * Filled by multiget's handler and consumed by fetchCalendar.
     */
    Map<String, VCalendar> prefetchedCalendars = new HashMap<String, VCalendar>();
    private Time start;
    private Time end;
    private boolean usingSyncToken = false;
    private boolean calendarQueryUsed = true;
    private boolean dummyEtagUsed = false;
    boolean flagged = false;
    /**
     * 0 means no limit. syncCollection drops it back to 0 after a 507 or 403.
     */
    private int limit = 0;

    private boolean davPushEnabled = false;

    private final Context context2;

    private final ClientOptions httpClient2;


    /**
     * Adds the given calendar to the collection of the given resource with a POST (add-member) request. Returns an
     * object containing the new resource's url and its etag, or null if the addition failed.
     *
     * @param resource
     *            The resource whose add-member URI receives the calendar.
     * @param calendar
     *            The event to add
     */
    private UploadResult addMember(CalDavCalendarResource resource, VCalendar calendar) throws IOException, DavException, DavWrapperException
    {
        DavPost post = new DavPost(resource.getCollectionUri());
        post.setContentType("text/calendar; charset=utf-8");
        XmlRequestEntity uploadEntity = new XmlRequestEntity(calendar);
        post.setEntity(uploadEntity);
        UploadResult result = new UploadResult();
        if (execute(post))
        {
            result.etag = post.getEtag();
            String location = post.getLocation();
            if (location != null)
            {
                result.url = baseUri.resolve(location).toString();
            }
            // A missing, empty or known placeholder etag is replaced by a fixed dummy value, and
            // the flag is raised for isDummyEtagUsed. After this block the etag is never null.
            if (TextUtils.equals("no etag returned by david webbox", result.etag)
                || TextUtils.equals("no etag returned", result.etag)
                || TextUtils.isEmpty(result.etag))
            {
                result.etag = ":::<<<<org.dmfs.dav.caldav dummy etag>>>>:::";
                dummyEtagUsed = true;
            }
            // A weak etag such as W/"abc" is stored as abc: the marker is dropped and the value
            // unquoted.
            if (result.etag != null && (result.etag.startsWith("w/") || result.etag.startsWith("W/")))
            {
                // remove weak etag marker
                result.etag = StringUtils.unquote(result.etag.substring(2));
            }
        }
        else
        {
            // Returning null makes createEvent fall back to a PUT. The whole serialized calendar
            // is written to the error log.
            Log2.error("org.dmfs.dav.CalDav", "could not upload data:\n");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            uploadEntity.writeTo(data);
            Log2.error("org.dmfs.dav.CalDav", data.toString());
            return null;
        }
        return result;
    }


    /**
     * Adds or modifies the event at the given uri, if the resource has not changed on the server. That is, the
     * given etag matches the server's etag.
     *
     * @param cr
     *            The calendar resource to update
     * @param uri
     *            The uri to which the resource should be PUT
     * @param etag
     *            The etag of the event that should be replaced. If the server's etag does not match this value, the
     *            request will fail.
     * @param calendar
     *            The event to upload
     * @param ifNoneMatch
     *            Perform the upload only if the resource doesn't already exist.
     * @return The new etag value for the resource.
     */
    private String uploadWithEtag(CalendarResourceHolder cr, String uri, String etag, VCalendar calendar,
        boolean ifNoneMatch) throws IOException, DavException, DavWrapperException
    {
        PutMethod put = new PutMethod(baseUri.resolve(uri));
        put.setContentType("text/calendar; charset=utf-8");
        XmlRequestEntity uploadEntity = new XmlRequestEntity(calendar);
        put.setEntity(uploadEntity);
        // If-None-Match: * makes the PUT fail when a resource already exists at the uri. Otherwise
        // the server must still hold the given etag.
        if (ifNoneMatch)
        {
            put.setIfNoneMatchAny();
        }
        else
        {
            put.setIfMatch(etag);
        }
        if (execute(put))
        {
            String returnEtag = put.getEtag();
            put.getLocation();
            if (TextUtils.equals("no etag returned by david webbox", returnEtag)
                || TextUtils.equals("no etag returned", returnEtag)
                || TextUtils.isEmpty(returnEtag))
            {
                returnEtag = ":::<<<<org.dmfs.dav.caldav dummy etag>>>>:::";
                dummyEtagUsed = true;
            }
            if (returnEtag != null && (returnEtag.startsWith("w/") || returnEtag.startsWith("W/")))
            {
                // remove weak etag marker
                returnEtag = StringUtils.unquote(returnEtag.substring(2));
            }
            return returnEtag;
        }
        else if ((put.getStatusCode() == 412 || put.getStatusCode() == 500) && !ifNoneMatch)
        {
            // retry once with an unquoted etag
            put = new PutMethod(baseUri.resolve(uri));
            put.setContentType("text/calendar; charset=utf-8");
            put.setEntity(new XmlRequestEntity(calendar));
            Log2.error("org.dmfs.dav.CalDav", "upload failed with error 412 or 500, triggering unqoted ETag workaround.");
            // Retried once, only for updates that failed with 412 or 500. The etag is sent exactly
            // as stored, without adding quotes.
            put.setIfMatchRaw(etag);
            if (execute(put))
            {
                String returnEtag = put.getEtag();
                if (TextUtils.equals("no etag returned by david webbox", returnEtag)
                    || TextUtils.equals("no etag returned", returnEtag)
                    || TextUtils.isEmpty(returnEtag))
                {
                    returnEtag = ":::<<<<org.dmfs.dav.caldav dummy etag>>>>:::";
                    dummyEtagUsed = true;
                }
                if (returnEtag != null && (returnEtag.startsWith("w/") || returnEtag.startsWith("W/")))
                {
                    // remove weak etag marker
                    returnEtag = StringUtils.unquote(returnEtag.substring(2));
                }
                return returnEtag;
            }
        }

        // Reached when the first PUT fails and no retry applies, or when the retry fails too.
        // Callers receive a null etag.
        Log2.error("org.dmfs.dav.CalDav", "could not upload data:\n");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        uploadEntity.writeTo(data);
        Log2.error("org.dmfs.dav.CalDav", data.toString());
        return null;

    }


    /**
     * Called by syncCollection(String, boolean, boolean). Makes the server do a calendar query and collects the returned changes.
     *
     * @param filter
     *            The filter used to limit the query.
     * @throws DavServerException
     * @throws DavResponseException
     */
    private void calendarQuery(Filter filter) throws DavServerException, DavResponseException, IOException, DavException, DavWrapperException
    {
        // Cleared first, so a failed query leaves the sets empty instead of holding results from
        // an earlier fetch.
        changedUrls.clear();
        removedUrls.clear();
        updatedUrls.clear();
        CalendarQueryReport method = new CalendarQueryReport(baseUri);
        method.addProperty(DavProperty.create("getetag"));
        method.addProperty(DavProperty.create("getcontenttype"));
        String calendarPath = baseUri.getPath();
        method.setFilter(filter);
        method.setResultListener(new ItemCollector(this, calendarPath));

        // A 404 becomes DavServerException, which syncCollection does not retry. Any other status
        // becomes DavResponseException carrying the code that syncCollection inspects.
        if (!execute(method))
        {
            if (method.getStatusCode() != 404)
            {
                throw new DavResponseException(method.getStatusCode(), "calendar-query", method.getResponseBody());
            }
            else
            {
                throw new DavServerException("calendar query on '" + baseUri + "' failed with 404 Not Found "
                    + method.getResponseBody());
            }
        }
    }


    /**
     * Recursively scans the children of the given resource, and adds any calendars found to the given list.
     *
     * @param parent
     *            The resource to start looking for collections in.
     * @param calendars
     *            A list of discovered calendars that will receive the newly discovered calendars.
     * @param depth
     *            The depth to which the scan should be continued. If this value is 0, nothing is scanned.
     */
    private void collectCalendars(final Resource parent, List<AbstractCalendarResource> calendars, int depth) throws IOException, DavException, DavWrapperException
    {
        String fixedParentHref = "/";
        String parentHref = parent.getUri().toString();
        if (depth > 0)
        {
            try
            {
                fixedParentHref =
                    new URI(parentHref.endsWith("/") ? parentHref : (parentHref + "/")).getPath();
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }
            Log2.debug("org.dmfs.dav.CalDav", "looking for calendars in " + parentHref);
            // A Depth 1 listing also returns the parent itself. A null result means the request
            // failed, and this subtree is then silently skipped.
            Iterator<DavMultistatus> list = listChildren(parentHref, 1);

            if (list == null)
            {
                return;
            }

            while (list.hasNext())
            {
                final DavMultistatus ms = list.next();

                ResourceTypeProperty type = (ResourceTypeProperty) ms.getProperty("resourcetype");
                if (type == null)
                {
                    continue;
                }
                Log2.debug("org.dmfs.dav.CalDav", "resourcetypes " + TextUtils.join(" ", type.getTypes()));
                // Also accepts the namespace-less ":collection" form that some servers report.
                if ((type.hasType("DAV::collection") || type.hasType(":collection"))
                    && type.hasType("urn:ietf:params:xml:ns:caldav:calendar"))
                {
                    // if we found something that looks like a calendar, add it.
                    try
                    {
                        CalDavCalendarResource cal = new CalDavCalendarResource(ms, parent);
                        // avoid duplicates
                        String resourceId = cal.getResourceId();
                        // Duplicates are detected by resource-id across the whole discovery run.
                        // Calendars without a resource-id are always added.
                        if (!TextUtils.isEmpty(resourceId))
                        {
                            if (!resourceIds.contains(resourceId))
                            {
                                Log2.info("org.dmfs.dav.CalDav", "adding resource-id " + resourceId + " for " + cal.getUri());
                                resourceIds.add(resourceId);
                            }
                            else
                            {
                                Log2.info("org.dmfs.dav.CalDav", "skipping duplicate resource " + cal.getUri()
                                    + " with ressource-id " + resourceId);
                                continue;
                            }
                        }
                        calendars.add(cal);
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log2.warn("org.dmfs.dav.CalDav", "could not load calendar resource at " + ms.getUri().toString(), e);
                    }

                }
                else if (context2 != null && type.hasType("DAV::collection")
                    && type.hasType("http://calendarserver.org/ns/:subscribed"))
                {
                    // if it's a subscribed web cal - add it
                    try
                    {
                        // Subscribed calendars are only picked up when a Context was given to the
                        // constructor.
                        WebCalResource cal = WebCalResource.fromResponse(context2, ms);
                        calendars.add(cal);
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log2.warn("org.dmfs.dav.CalDav", "could not load subscription resource at " + ms.getUri().toString(), e);
                    }

                }
                else if ((type.hasType("DAV::collection") || type.hasType(":collection"))
                    && !type.hasType("urn:ietf:params:xml:ns:carddav:addressbook")
                    && !type.hasType("http://calendarserver.org/ns/:calendar-proxy-write")
                    && !type.hasType("http://calendarserver.org/ns/:calendar-proxy-read")
                    && !type.hasType("http://calendarserver.org/ns/:notification")
                    && !type.hasType("urn:ietf:params:xml:ns:caldav:schedule-inbox")
                    && !type.hasType("http://yahoo.com/ns/:mountpoint") && !ms.getUri().getPath()
                    .equals(fixedParentHref) && !ms.getUri().getPath()
                    .equals(fixedParentHref.substring(0, fixedParentHref.length() - 1)))
                {
                    // any other collection (except the parent itself): scan its children one level less deep
                    Log2.debug("org.dmfs.dav.CalDav", "non-calendar collection found at " + ms.getUri().toString());
                    try
                    {
                        // Authorization errors and running out of memory in one subtree are logged
                        // and ignored, so the remaining siblings are still scanned.
                        collectCalendars(new WrappedResource(this, ms, parent), calendars, depth - 1);
                    }
                    catch (DavWrapperException e)
                    {
                        // just log the error
                        Log2.debug("org.dmfs.dav.CalDav",
                            "got authorization error during scan of " + ms.getUri().toString() + " - ignoring ...");
                    }
                    catch (OutOfMemoryError e)
                    {
                        Log2.debug("org.dmfs.dav.CalDav",
                            "ran out of memory during scan of " + ms.getUri().toString() + " - ignoring ...");
                    }
                }
            }
        }
    }


    /**
     * Called by syncCollection(String, boolean, boolean). Does an incremental sync with sync-collection, using the given syncToken.
     *
     * @param syncToken
     *            The syncToken to pass in the request to the server.
     * @param component
     *            The component (VEVENT or VTODO) to collect.
     * @throws DavResponseException
     * @throws DavServerException
     */
    private void syncCollection(String syncToken, String component) throws DavServerException, DavResponseException, IOException, DavException, DavWrapperException
    {
        changedUrls.clear();
        removedUrls.clear();
        updatedUrls.clear();

        // limit 0 sends no limit. The handler receives the token the request was sent with.
        SyncCollectionMethod method = new SyncCollectionMethod(baseUri);
        method.setDepth(1);
        method.setLimit(limit);
        method.setSyncToken(syncToken);

        method.addProperty(DavProperty.create("getetag"));
        method.addProperty(DavProperty.create("getcontenttype"));

        method.setResultListener(new ResponseHandler(this, component, syncToken));


        if (execute(method))
        {
            Log2.debug("org.dmfs.dav.CalDav", "sync-token: " + method.getResponseUrl());
            principalHref = method.getResponseUrl();
        }
        else
        {
            if (method.getStatusCode() != 404)
            {
                throw new DavResponseException(method.getStatusCode(), "sync-collection", method.getResponseBody());
            }
            else
            {
                throw new DavServerException("sync-collection on '" + baseUri + "' failed with 404 Not Found "
                    + method.getResponseBody());
            }
        }
    }


    /**
     * Called by syncCollection(String, boolean, boolean). Lists the collection with a PROPFIND request and collects the returned items.
     *
     * @param component
     *            The component (VEVENT or VTODO) to collect.
     * @throws DavServerException
     * @throws DavResponseException
     */
    private void propFind(String component) throws DavServerException, DavResponseException, IOException, DavException, DavWrapperException
    {
        // Lists every child with Depth 1; the collector keeps only items of the given component.
        Log2.verbose("org.dmfs.dav.CalDav", "using propfind request!");
        changedUrls.clear();
        removedUrls.clear();
        updatedUrls.clear();
        PropFindMethod method = new PropFindMethod(baseUri);
        method.setDepth(1);
        method.addProperty(DavProperty.create("getetag"));
        method.addProperty(DavProperty.create("getcontenttype"));
        final String calendarPath = baseUri.getPath();
        method.setResultListener(new ComponentItemCollector(this, calendarPath, component));
        if (execute(method))
        {
            // everything is being done by the resultListener
        }
        else
        {
            if (method.getStatusCode() != 404)
            {
                throw new DavResponseException(method.getStatusCode(), "propfind", method.getResponseBody());
            }
            else
            {
                throw new DavServerException("propfind on '" + baseUri + "' failed with 404 Not Found "
                    + method.getResponseBody());
            }
        }
    }


    /**
     * Create a new event on the server. Uses add-member if the calendar supports it, otherwise the event is PUT to
     * the given uri.
     *
     * @param cr
     *            The calendar to add the event to.
     * @param uri
     *            The uri to PUT the event to.
     * @param calendar
     *            The event to add.
     * @return The url and the server's etag of the newly added resource.
     */
    public UploadResult createEvent(CalendarResourceHolder cr, String uri, VCalendar calendar) throws IOException, DavException, DavWrapperException
    {
        // add-member POST is tried only for CalDAV calendars that expose a collection URI. Its
        // failure falls through to the PUT below.
        AbstractCalendarResource resource = cr.getResource();

        if (resource instanceof CalDavCalendarResource)
        {
            CalDavCalendarResource caldavResource = (CalDavCalendarResource) resource;

            if (caldavResource.getCollectionUri() != null)
            {
                Log2.info("org.dmfs.dav.CalDav", "using add-member on '" + caldavResource.getCollectionUri() + "' to create event");
                UploadResult result = addMember(caldavResource, calendar);
                if (result != null)
                {
                    return result;
                }
                Log2.warn("org.dmfs.dav.CalDav", "add-member POST failed, falling back to PUT");
            }

        }

        Log2.info("org.dmfs.dav.CalDav", "using PUT to create event");
        UploadResult result2 = new UploadResult();
        result2.url = uri;
        // If the PUT fails, url is still set but etag is null, so callers must check etag rather
        // than the result object.
        result2.etag = uploadWithEtag(cr, result2.url, null, calendar, true);

        return result2;
    }


    /**
     * Returns the resources of the calendar home sets of the principals found at the given URLs. The principals are
     * looked up lazily while iterating.
     *
     * @param urls
     *            The URLs at which to look for principals.
     * @return An iterable of the resources found.
     */
    public Iterable<Resource> resourcesFor(
        Iterable<String> urls)
    {
        // Nothing is requested until iteration starts. Each URL runs listCalendars(url, 1),
        // wrapped in FallbackValue with an empty iterable as the fallback. Every href of a
        // principal becomes a SimpleResource whose parent is that principal.
        return new JoinedIterable<>(new e_2<Principal, Iterable<Resource>>(
            principal -> new e_2<>(uri -> new SimpleResource(uri, principal), principal.getHrefs()),
            new JoinedIterable<>(new e_2<h.a.n.c.ThrowingValue<Iterable<Principal>, ?>, Iterable<Principal>>(
                lookup -> new FallbackValue<>(lookup, EmptyIterable.<Principal>instance()).value(),
                new e_2<String, h.a.n.c.ThrowingValue<Iterable<Principal>, ?>>(url -> () -> listCalendars(url, 1), urls)))));
    }


    /**
     * Update the given event to the server, if the resource has not changed on the server. That is, the given etag
     * matches the server's etag.
     *
     * @param cr
     *            The calendar resource to update
     * @param uri
     *            The uri to which the resource should be PUT
     * @param etag
     *            The etag of the event that should be replaced.
     * @param ical
     *            The event to replace
     * @return The new etag value for the resource.
     */
    public String putEvent(CalendarResourceHolder cr, String uri, String etag, VCalendar ical) throws IOException, DavException, DavWrapperException
    {
        return uploadWithEtag(cr, uri, etag, ical, false);

    }


    public Set<Principal> listCalendars(String url, int depth) throws IOException, DavException, DavWrapperException
    {
        String targetUrl = url;
        // A trailing slash is added because relative resolution against the base drops the last
        // segment otherwise.
        if (!targetUrl.endsWith("/"))
        {
            targetUrl = targetUrl + "/";
        }
        PropFindMethod m = new PropFindMethod(baseUri.resolve(targetUrl));
        Log2.debug("org.dmfs.dav.CalDav", "get calendars " + targetUrl);
        m.setDepth(0);
        m.addProperty((CalendarHomeSetProperty) DavProperty.create(CalendarHomeSetProperty.propertyName(),
            "urn:ietf:params:xml:ns:caldav"));
        // depth also decides whether ctag and share-access are requested.
        if (depth > 0)
        {
            m.addProperty((GetCtagProperty) DavProperty.create(GetCtagProperty.propertyName(),
                "http://calendarserver.org/ns/"));
            m.addProperty((ShareAccessProperty) DavProperty.create(ShareAccessProperty.propertyName(),
                "http://calendarserver.org/ns/"));
        }
        m.addProperty((CalendarDescriptionProperty) DavProperty.create(CalendarDescriptionProperty.propertyName(),
            "urn:ietf:params:xml:ns:caldav"));

        final Set<Principal> principals = new HashSet<Principal>();

        // Each response becomes one principal. Returning true keeps the listener receiving further
        // responses.
        m.setResultListener((PropertyFilter) response -> {
            principals.add(new DavPrincipal(response));

            return true;
        });
        // The home sets are listed one level less deep and only while depth is left, since a home set
        // may name itself. The loop runs over a copy, because the set grows inside it.
        if (execute(m) && depth > 0)
        {
            for (Principal p : new ArrayList<Principal>(principals))
            {
                Iterable<URI> calendarUris = p.getHomeSetUris();
                for (Iterator<URI> i = calendarUris.iterator(); i.hasNext();)
                {
                    URI u = i.next();
                    principals.addAll(listCalendars(u.toString(), depth - 1));
                }
            }
        }

        return principals;
    }


    /**
     * Set the options (supported methods, classes, etc)
     * @param options
     */
    public void setOptions(DavOptions options)
    {
        this.options = options;

    }


    /**
     * Applies the given property changes to the collection with a PROPPATCH request.
     *
     * @param update
     *            The properties to remove and to set.
     */
    public void patchProperties(PropertyContainer update)
    {
        try
        {
            PropPatchRequest request = new PropPatchRequest(httpClient2);
            if (update.getRemovedKeys() != null)
            {
                for (ColumnKeys<?> key : update.getRemovedKeys())
                {
                    request.removeProperty(key);
                }
            }
            if (update.getProperties() != null)
            {
                for (Map.Entry entry : update.getProperties().entrySet())
                {
                    request.setProperty((ColumnKeys) entry.getKey(), entry.getValue());
                }
            }

            RequestExecutor httpExecutor = new RequestExecutor(this.httpClient);
            // HttpStatusException is retried while attempts-- is not zero: 3, 2, 1, 0. That makes
            // up to four requests in all. Every other failure maps straight to an exception
            // without a retry.
            for (int attempts = 3; true;)
            {
                MultistatusResult result = null;
                try
                {
                    result = httpExecutor.execute(baseUri, new BufferedEntity(request, 65536), ResponseHandlers.create());
                    // A multistatus with no response entries counts as a protocol error.
                    if (!result.hasResponses())
                    {
                        throw new ClientProtocolException("no reponses in server response");
                    }
                    return;
                }
                catch (RequestFailedException e)
                {
                    throw new ClientProtocolException("error during PROPPATCH", e);
                }
                catch (ResponseFailedException e)
                {
                    throw new ClientProtocolException("error during PROPPATCH", e);
                }
                catch (NotFoundException e)
                {
                    throw new DavServerException("calendar at " + baseUri + " not found");
                }
                catch (AuthFailureException e)
                {
                    throw new DavWrapperException("authorization failed", e);
                }
                catch (HttpStatusException e)
                {
                    if (attempts-- == 0)
                    {
                        throw new DavResponseException(e.getStatusCode(), "unexpected error", e.getMessage());
                    }
                }
                finally
                {
                    // Runs on every path, including success and thrown exceptions.
                    if (result != null)
                    {
                        result.release();
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Checked exceptions such as IOException or DavException reach the caller unchanged,
            // even though this method does not declare them.
            throw sneakyThrow(e);
        }
    }


    /**
     * Fetch the changes in the calendar from the server for this and the next syncCollection(String, boolean, boolean) call.
     *
     * @param syncToken
     *            If not <code>null</code>, a sync-collection REPORT is done with this token. An empty token results in
     *            a full sync.
     * @param taskSync
     *            Whether to sync tasks (VTODO) instead of events (VEVENT).
     * @param forcePropfind
     *            Use a PROPFIND request instead of a calendar query if no sync token is given.
     * @throws IOException
     * @throws WriterStateException
     * @throws DavServerException
     */
    public void syncCollection(String syncToken, boolean taskSync, boolean forcePropfind)
        throws WriterStateException, DavServerException, IOException, DavException, DavWrapperException
    {


        // Up to five attempts are budgeted, but the counter does not fall by one per request. The
        // third branch below decrements it before it checks the status, so a plain 5xx costs two:
        // 5→4→3, then 3→2→1, then 1→0→-1, which throws after the third failed request. A 404 comes
        // through as DavServerException, is not caught here and ends the loop at once.
        int retry = 5;
        componentClass = taskSync ? VTodo.class : VEvent.class;
        while (true)
        {

            try
            {

                if (syncToken != null)
                {
                    Log2.debug("org.dmfs.dav.CalDav", "using sync-collection");

                    syncCollection(syncToken, taskSync ? "VTODO" : "VEVENT");

                    // Set only after the request succeeded. An empty token counts as a full sync,
                    // not as an incremental one.
                    usingSyncToken = !TextUtils.isEmpty(syncToken);
                    calendarQueryUsed = false;
                }
                else if (!forcePropfind)
                {
                    usingSyncToken = false;
                    // Set before the request so that a 500 from this query can be recognised in
                    // the catch block below.
                    calendarQueryUsed = true;

                    Log2.debug("org.dmfs.dav.CalDav", "using calendar-query");

                    Filter filter = new Filter();
                    XmlElement root;
                    if (taskSync)
                    {
                        root = new CompFilter("VCALENDAR");
                        root.addChild(new CompFilter("VTODO"));
                    }
                    else
                    {
                        XmlElement vevent = new CompFilter("VEVENT");

                        if (null != start && null != end)
                        {
                            vevent.addChild(new TimeRange(start, end));
                        }
                        else
                        {
                            calendarQueryUsed = false;
                        }
                        root = new CompFilter("VCALENDAR");
                        root.addChild(vevent);
                    }
                    filter.setRoot(root);
                    calendarQuery(filter);
                }
                else
                {
                    usingSyncToken = false;
                    calendarQueryUsed = false;
                    propFind(taskSync ? "VTODO" : "VEVENT");
                }
                return;
            }
            catch (DavResponseException e)
            {

                // A rejected non-empty sync token is replaced by "", which asks for a full
                // sync-collection. This branch does not test the retry count, but because the
                // token is then empty it can fire only once. A 403 with a non-empty token is
                // handled here, never by the limit branch below.
                if (!TextUtils.isEmpty(syncToken)
                    && (e.statusCode == 403 || e.statusCode == 410 || e.statusCode == 412 || e.statusCode == 409 || e.statusCode == 400))
                {
                    Log2.debug("org.dmfs.dav.CalDav", "sync-collection error, retrying with full sync");
                    --retry;
                    syncToken = "";
                }
                else if (limit > 0 && (e.statusCode == 507 || e.statusCode == 403))
                {
                    Log2.debug("org.dmfs.dav.CalDav", "insufficient storage error, retrying without limit");
                    limit = 0;
                    --retry;
                }
                else if ((--retry) > 0 && e.statusCode == 500 && calendarQueryUsed)
                {
                    Log2.verbose("org.dmfs.dav.CalDav", "Server error when doing a calendar query. Is this an ownCloud Server? Retrying WebDAV method");
                    forcePropfind = true;
                }
                else if (--retry > 0 && e.statusCode >= 500)
                {
                    Log2.verbose("org.dmfs.dav.CalDav", "Server error - retrying up to " + retry + " times");
                }
                else
                {
                    throw e;
                }
            }
        }
    }


    /**
     * Set the resource store to link orphaned entries
     * @param resourceStore
     */
    public void setSyncResourceStore(SyncResourceStore resourceStore)
    {
        this.resourceStore = resourceStore;

    }

    /**
     * Checks to see if the resource matches the desired component type (e.g. VEVENT or VTODO).
     * If not, add it to the resource store.
     * @param calendar
     * @param resourceUrl
     */
    public void validateComponent(VCalendar calendar, String resourceUrl)
    {
        // A resource with no component of the current class, VEVENT or VTODO, is recorded in the
        // store. It is still returned to the caller. Nothing is recorded until a store is set and
        // syncCollection has chosen the class.
        Set<MimeComponent> subcomponents = calendar.getComponentsByClass(componentClass);

        if ((subcomponents == null || subcomponents.size() == 0))
        {
            if (resourceStore != null && componentClass != null)
            {
                resourceStore.addResource(resourceUrl);
                Log2.info("org.dmfs.dav.CalDav", "ignoring item with wrong component: " + resourceUrl.substring(resourceUrl.lastIndexOf('/')+1));
            }
        }

    }


    /**
     * List the children of a collection
     * @param childOf
     * @param depth
     * @return the responses, or null if the request failed
     */
    public Iterator<DavMultistatus> listChildren(String childOf, int depth) throws IOException, DavException, DavWrapperException
    {
        // Asks for the properties that discovery needs to classify children and build calendar
        // resources. Returns null on failure.
        String href = childOf;
        if (!href.endsWith("/"))
        {
            href = href + "/";
        }
        PropFindMethod method = new PropFindMethod(baseUri.resolve(href));
        method.setDepth(depth);
        method.addProperty((ResourceTypeProperty) DavProperty.create(ResourceTypeProperty.propertyName(), "DAV:"));
        method.addProperty((TextProperty) DavProperty.create("displayname"));
        method.addProperty(DavProperty.create("calendar-color", "http://apple.com/ns/ical/"));
        method.addProperty(DavProperty.create("refreshrate", "http://apple.com/ns/ical/"));
        method.addProperty(DavProperty.create(SupportedComponentsProperty.propertyName(), "urn:ietf:params:xml:ns:caldav"));
        method.addProperty(DavProperty.create("getetag"));

        method.addProperty(DavProperty.create("resource-id"));
        method.addProperty(DavProperty.create("push-topic"));
        method.addProperty(DavProperty.create("source", "http://calendarserver.org/ns/"));

        method.addProperty(DavProperty.create(CalendarSupportProperty.propertyName(), "urn:ietf:params:xml:ns:caldav"));
        method.addProperty(new ScheduleTagProperty());
        if (execute(method))
        {
            return method.getResults();
        }
        else
        {
            return null;
        }
    }


    public void multiget(List<String> items)
    {
        // An empty request leaves the earlier prefetched calendars in place. Any other call drops
        // them before the new request.
        if (items == null || items.size() == 0)
        {
            return;
        }
        Log2.debug("org.dmfs.dav.CalDav", "multiget called");
        prefetchedCalendars.clear();
        CalendarMultigetReport method = new CalendarMultigetReport(baseUri);

        method.addProperty(DavProperty.create("getetag"));
        method.addProperty(DavProperty.create("calendar-data", "urn:ietf:params:xml:ns:caldav"));
        method.addHrefs(items);

        method.setResultListener(new CalendarDataHandler(this));
        try
        {
            if (!execute(method))
            {
                Log2.debug("org.dmfs.dav.CalDav", "multiget failed with code " + method.getStatusCode());

                // retry up to two times on server errors from yahoo servers
                if (method.getStatusCode() >= 500
                    && baseUri.getHost().contains("yahoo.com"))
                {
                    Log2.debug("org.dmfs.dav.CalDav", "retrying");
                    execute(method);
                    if (method.getStatusCode() >= 500)
                    {
                        Log2.debug("org.dmfs.dav.CalDav", "retrying");
                        execute(method);
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (DavWrapperException e)
        {
            e.printStackTrace();
        }
        catch (DavException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Get only the first value of the given header from the last OPTIONS request
     * @param header
     * @return the first value, or null if there is none
     */
    public String getHeader(String header)
    {
        // Answers from the last OPTIONS reply, whether from throttle or setOptions. Returns null
        // before either has run.
        if (options == null)
        {
            return null;
        }
        List<Header> headers = options.getResponseHeaders(header);
        if (headers == null || headers.size() == 0)
        {
            return null;
        }
        return headers.get(0).getValue();

    }


    public void setDavPushEnabled(boolean enabled)
    {
        davPushEnabled = enabled;
    }


    /**
     * Delete a resource from the server
     * @param uri
     */
    public void deleteResource(String uri) throws IOException, DavException, DavWrapperException
    {
        // Null or empty URIs send no request. The result of the DELETE is ignored.
        if (TextUtils.isEmpty(uri))
        {
            return;
        }
        execute(new DavDelete(baseUri.resolve(uri)));

    }


    /**
     * Finds calendars on the server:
     * 1) Look for principals at the given path and the WELL_KNOWN_PATHS.
     * 2) Scan the calendar home sets of the found principals (or of the paths themselves if no principal was found).
     * 3) If no calendar was found below the given path, look for a calendar at the given path itself.
     * @param baseUri The path given by the user
     * @return A list of discovered calendars
     */
    public List<AbstractCalendarResource> discoverCalendars(String baseUri) throws IOException, DavException, DavWrapperException
    {
        // In this method, baseUri is the String parameter and shadows the field. Candidates are
        // tried in list order: the user URL first, then any prefix cut from it, then
        // WELL_KNOWN_PATHS. For example, "/x/caldav/u/" gives ["/x/caldav/u/", "/x/caldav/", ...].
        final List<String> wellKnownUrls = new ArrayList<String>(Arrays.asList(WELL_KNOWN_PATHS));

        if (!TextUtils.isEmpty(baseUri))
        {
            wellKnownUrls.add(0, baseUri.endsWith("/") ? baseUri : (baseUri + "/"));

            // if an other than /caldav/ is part of the provided URL, try
            // with well-known url constructed from the part up to and including
            // caldav/
            if (!baseUri.endsWith("caldav/") && baseUri.contains("caldav/"))
            {
                int index = baseUri.indexOf("caldav/") + "caldav/".length();
                wellKnownUrls.add(1, baseUri.substring(0, index));
            }

            if (!baseUri.endsWith("caldav.php/") && baseUri.contains("caldav.php/"))
            {
                int index = baseUri.indexOf("caldav.php/") + "caldav.php/".length();
                // Inserted at index 1 after the caldav/ prefix, so it goes ahead of it. With
                // "/a/caldav/b.php/c/" the order is [url, "/a/caldav/b.php/", "/a/caldav/", ...].
                wellKnownUrls.add(1, baseUri.substring(0, index));
            }
            else if (!baseUri.endsWith(".php/") && baseUri.contains(".php/"))
            {
                int index = baseUri.indexOf(".php/") + ".php/".length();
                wellKnownUrls.add(1, baseUri.substring(0, index));
            }
        }

        // Must be reset before collectCalendars runs, because that method reads this set without a
        // null check. IDs stay unique only within one discovery run.
        resourceIds = new HashSet<String>();


        Set<String> foundPrincipals = discoverPrincipals(wellKnownUrls);
        Iterable<Resource> resources=resourcesFor( !foundPrincipals.isEmpty()?foundPrincipals:wellKnownUrls);
        if (resources == null)
        {
            return null;
        }

        List<AbstractCalendarResource> calendars = new ArrayList<AbstractCalendarResource>();
        for (Resource folder : resources)
        {
            // With depth 1, only the direct children of each home set are checked. A nested
            // non-calendar collection is passed on with depth 0, so nothing below it is scanned.
            collectCalendars(folder, calendars, 1);
        }

        boolean needListChildren = true;
        for (AbstractCalendarResource calendar : calendars)
        {
            // Stays true only while no found calendar path starts with the given string. For
            // example, "/cal/" against "/cal/home/" stops the extra lookup. With no calendars
            // found it stays true even for a null baseUri; listChildren then throws, and the catch
            // below swallows it.
            needListChildren &= baseUri != null && !calendar.getUri().getEncodedPath().startsWith(baseUri);
            if (!needListChildren)
            {
                break;
            }
        }

        if (needListChildren)
        {
            // additionally try user specified url
            Log2.debug("org.dmfs.dav.CalDav", "additionally looking for calendar in " + baseUri);
            Iterator<DavMultistatus> list = null;
            try
            {
                // Depth 0 examines only the given URL itself, which covers a user who entered a
                // calendar's own address.
                list = listChildren(baseUri, 0);
            }
            catch (Exception e)
            {
                // Ignore
            }

            if (list != null)
            {

                while (list.hasNext())
                {
                    final DavMultistatus ms = list.next();

                    ResourceTypeProperty type = (ResourceTypeProperty) ms.getProperty("resourcetype");
                    if (type == null)
                    {
                        continue;
                    }
                    Log2.debug("org.dmfs.dav.CalDav", "resourcetypes " + TextUtils.join(" ", type.getTypes()));
                    if ((type.hasType("DAV::collection") || type.hasType(":collection"))
                        && type.hasType("urn:ietf:params:xml:ns:caldav:calendar"))
                    {
                        // if we found something that looks like a calendar, add it
                        try
                        {
                            CalDavCalendarResource cal = new CalDavCalendarResource(ms, null);
                            // avoid duplicates
                            String resourceId = cal.getResourceId();
                            if (!TextUtils.isEmpty(resourceId))
                            {
                                if (!resourceIds.contains(resourceId))
                                {
                                    Log2.info("org.dmfs.dav.CalDav", "adding resource-id " + resourceId + " for " + cal.getUri());
                                    resourceIds.add(resourceId);
                                }
                                else
                                {
                                    Log2.info("org.dmfs.dav.CalDav", "skipping duplicate resource " + cal.getUri()
                                        + " with ressource-id " + resourceId);
                                    continue;
                                }
                            }
                            // Calendars without a resource-id are only kept out of the list when
                            // an equal entry is already in it.
                            if (!calendars.contains(cal))
                            {
                                calendars.add(cal);
                            }
                        }
                        catch (IllegalArgumentException e)
                        {
                            Log2.warn("org.dmfs.dav.CalDav", "could not load calendar resource at " + ms.getUri().toString(), e);
                        }

                    }
                }
            }
        }
        return calendars;
    }


    public String getResolvedUrl(String string)
    {

        return resolvedUrls.get(string);

    }


    public String toSafeUrl(String x)
    {
        String filename = UNSAFE_CHARS.matcher(x).replaceAll("");
        return baseUri.resolve(filename).toString();
    }


    /**
     * Returns the calendar at the given URI, either from the prefetched calendars or by downloading it.
     *
     * @param uri
     *            The URI at which the resource exists.
     * @return The fetched calendar, or null if it could not be loaded.
     */
    public VCalendar fetchCalendar(String uri) throws IOException, DavException, DavWrapperException
    {
        // A prefetched calendar is handed out once and removed, so a second call downloads it
        // again.
        if (prefetchedCalendars.containsKey(uri))
        {
            VCalendar result = prefetchedCalendars.get(uri);
            prefetchedCalendars.remove(uri);
            validateComponent(result, uri);
            return result;
        }

        Log2.debug("org.dmfs.dav.CalDav", "receiving calendar from url: " + uri);
        DavGet method = new DavGet(baseUri.resolve(uri));
        boolean status = execute(method);
        method.getStatusCode();
        if (status)
        {
            try
            {
                // One parser is reused across calls; for later downloads only its input stream is
                // swapped.
                if (parser == null)
                {
                    parser = new ContentLineReader(method.getContent(), "UTF-8", 29);
                }
                else
                {
                    parser.setStream(method.getContent());
                }
                VCalendar calendar = (VCalendar) CalendarFactory.create(parser, 93);
                if (calendar != null)
                {
                    calendar.setProdId(StringUtils.unquote(method.getEtag()));
                    method.getEntity().consumeContent();
                    validateComponent(calendar, uri);
                    return calendar;
                }
            }
            catch (Exception e)
            {
                Log2.debug("org.dmfs.dav.CalDav", " " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Drains the rest of the response body on every failure path.
        if (method.getEntity() != null)
        {
            method.getEntity().consumeContent();
        }
        return null;
    }


    /**
     * Checks whether the base Uri belongs to a CalDav server, using an OPTIONS request.
     *
     * @return True if the server is a CalDav server
     * @throws IOException
     */
    public boolean throttle() throws IOException, DavWrapperException, DavException
    {

        options = new DavOptions(baseUri);

        boolean response = execute(options);

        // This is retried against the parent only when the path holds more than one "/". For
        // example, "/a/b" resolves ".." to "/", while "/cal" is never retried. options is
        // replaced, so getHeader and getOptions then report the parent's reply.
        if (response && options.isMissingDavHeaders())
        {
            // no DAV headers: this may be the Zimbra 'shared resources bug', so try the parent collection
            Log2.info("org.dmfs.dav.CalDav", "no DAV headers found - checking for Zimbra 'shared resources bug'");
            String path = baseUri.getRawPath();
            if (path != null && path.indexOf("/") != path.lastIndexOf("/"))
            {
                URI parentPath = baseUri.resolve("..");
                options = new DavOptions(parentPath);
                response = execute(options);
                if (response)
                {
                    Log2.info("org.dmfs.dav.CalDav", "Workaround for Zimbra 'shared resources bug' triggered!");
                }
            }
        }
        // Precedence: response && (calendar class with PROPFIND, or the reduced
        // PROPFIND/REPORT/class-1 set on one host and path). The host test on the last line stands
        // on its own, so that host is accepted even if OPTIONS failed.
        return response
            // check for general CalDAV support
            && ((options.hasDavClass("calendar") || options.hasDavClass("calendar-access"))

                && options.hasAllowedMethod("PROPFIND")

                // check for support of subset needed by memotoo
                || options.hasAllowedMethod("PROPFIND")
                && options.hasAllowedMethod("REPORT")
                && options.hasDavClass("1")
                && baseUri.getHost().equals("sync.memotoo.com")
                && baseUri.getPath().contains("/calDAV/calendar/"))

            // check for support of subset needed by daum.net
            || baseUri.getHost().equals("msync.daum.net");
    }


    /**
     * Reset the collected changes.
     */
    public void fakeSyncCollection()
    {
        // Until the next syncCollection, this reports a sync-token fetch and no calendar query.
        changedUrls.clear();
        removedUrls.clear();
        updatedUrls.clear();

        usingSyncToken = true;
        calendarQueryUsed = false;
    }


    /**
     * Fetch the properties of the calendar collection at the base Uri.
     * @return the calendar resource
     * @throws DavServerException
     *             if there is no calendar at the base Uri.
     * @throws DavResponseException
     *             if the server keeps answering with an unexpected status.
     */
    public AbstractCalendarResource fetchCalendarResource() throws IOException, DavServerException, DavWrapperException
    {
        try
        {
            PropFindRequest pf = new PropFindRequest(httpClient2, Depth.zero);
            pf.addProperty(SyncProperties.SyncTokenProperties.syncTokenName);
            pf.addProperty(DavProperties.StandardProperties.supportedReportSet);
            pf.addProperty(ColorProperties.CalendarProperties.ctag);

            // For this one host, only the sync token, the supported report set and the ctag are
            // requested.
            if (!"msync.daum.net".equals(baseUri.getHost()))
            {
                // request all properties if not daum.net
                pf.addProperty(ResourceProperties.displayNameProp);
                pf.addProperty(ColorProperties.CalendarProperties.calendarColor);
                pf.addProperty(CalDavProperties.PropertyConstants.COMPONENT_SET);
                pf.addProperty(WebCalResource2.refreshRateProperty);
                pf.addProperty(AddMemberProperties.addMemberProp);
                pf.addProperty(WebCalResource2.sourceProperty);

                // Push properties are requested only if setDavPushEnabled(true) was called before
                // this.
                if (davPushEnabled)
                {
                    pf.addProperty(SubscribeProperties.subscribeUrl, SubscribeProperties.supportedTransports,
                        SubscribeProperties.topic);
                }

                pf.addProperty(CalDavProperties.PropertyConstants.SUPPORTED_DATA);
                pf.addProperty(CalDavProperties.PropertyConstants.DESCRIPTION);
                pf.addProperty(CalDavProperties.PropertyConstants.TIMEZONE);
            }
            else
            {
                Log2.info("org.dmfs.dav.CalDav", "daum.net workaround triggered");
            }

            RequestExecutor httpExecutor = new RequestExecutor(this.httpClient);
            // Same scheme as patchProperties: up to four requests on HttpStatusException, and no
            // retry for any other failure.
            for (int attempts = 3; true;)
            {
                try
                {
                    MultistatusResult result =
                        httpExecutor.execute(baseUri, new BufferedEntity(pf, 65536), ResponseHandlers.create());
                    if (!result.hasResponses())
                    {
                        result.release();
                        throw new ClientProtocolException("no reponses in server response");
                    }

                    // Only the first response is used. The result is released before the resource
                    // is built from it.
                    Response response = result.nextResponse(null);
                    result.release();

                    // options is whatever throttle or setOptions last stored, and is null if
                    // neither has run.
                    return new CalDavCalendarResource(response, options);
                }
                catch (RequestFailedException e)
                {
                    throw new ClientProtocolException("error during PROPFIND", e);
                }
                catch (ResponseFailedException e)
                {
                    throw new ClientProtocolException("error during PROPFIND", e);
                }
                catch (NotFoundException e)
                {
                    throw new DavServerException("calendar at " + baseUri + " not found");
                }
                catch (AuthFailureException e)
                {
                    throw new DavWrapperException("authorization failed", e);
                }
                catch (HttpStatusException e)
                {
                    if (attempts-- == 0)
                    {
                        throw new DavResponseException(e.getStatusCode(), "unexpected error", e.getMessage());
                    }
                }
            }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }


    /**
     * Get the URLs of changed resources
     * @return
     */
    public Iterator<String> getUpdatedUrls()
    {
        // The iterator works on the live set, so finish using it before the next fetch, which
        // clears the set.
        return updatedUrls.iterator();
    }


    /**
     * Get changed URL strings
     * @return
     */
    public Iterator<String> getChangedUrls()
    {
        return changedUrls.iterator();
    }


    /**
     * Get DAV options
     * @return
     */
    public DavOptions getOptions()
    {
        return options;
    }


    /**
     * Get the urls
     * @return
     */
    public Set<String> getUrls()
    {
        return urls;
    }


    /**
     * Get the URLs of removed resources
     * @return
     */
    public Iterator<String> getRemovedUrls()
    {
        return removedUrls.iterator();
    }


    /**
     * Was a dummy etag used because the server returned none
     * @return
     */
    public boolean isDummyEtagUsed()
    {
        return dummyEtagUsed;
    }


    public boolean hasSyncErrors()
    {
        return flagged;
    }


    /**
     * Was a sync token used
     * @return
     */
    public boolean isUsingSyncToken()
    {
        return usingSyncToken;
    }


    public boolean isCalendarQueryUsed()
    {
        return calendarQueryUsed;
    }


    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so checked throwables pass the compiler. The return type
        // lets callers write "throw sneakyThrow(e)" so the compiler sees the path end; the method
        // never returns normally.
        throw (T) thrown;
    }


}

/*
 * Runs a CardDAV client on top of DavClient. throttle sends an OPTIONS probe and keeps that
 * response for getHeader and supportsAccessControl, and discoverAddressBooks walks from principals
 * or candidate paths to address-book home sets and then to address books. syncWithRetry fills the
 * new, updated and deleted href sets through response handlers that receive this instance. Callers
 * then read those sets through the iterator getters, load cards with fetchCards (a multiget into
 * cachedCards) followed by fetchVCard, and write with putCard or deleteResource. Each sync run
 * clears the href sets first, so they must be read before the next sync or resetSyncState.
 */
package caldav;

import android.text.TextUtils;

import app.dav.props.Depth;
import app.dav.props.Response;
import app.dav.props.DavProperties.ResourceProperties;

import h.a.d.color.ColorProperties.CalendarProperties;
import caldav.error.DavException;
import caldav.error.DavResponseException;
import caldav.error.DavServerException;
import caldav.error.DavWrapperException;
import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.HrefProperty;
import app.sync.caldav.model.PropertyFilter;
import app.sync.caldav.model.ResourceTypeProperty;
import app.sync.caldav.model.TextProperty;
import h.a.d.dav.DavProperties.StandardProperties;
import app.dav.addmember.AddMemberProperties;
import app.dav.sync.SyncProperties.SyncTokenProperties;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.StringHandler;

import app.core.http.RequestExecutor;
import lib.sync.text.tokens.TokenResolver;

import app.core.client.ResponseHandlers;
import app.core.client.entity.BufferedEntity;
import app.core.client.errors.AuthFailureException;
import app.core.client.errors.RequestFailedException;
import app.core.client.errors.NotFoundException;
import app.core.client.errors.ResponseFailedException;
import app.core.client.errors.HttpStatusException;

import app.sync.log.Log2;

import dav.methods.AddressBookMultigetReport;
import dav.methods.DavDelete;
import dav.methods.DavGet;
import dav.methods.DavHead;
import dav.methods.DavOptions;
import dav.methods.PropFindMethod;
import dav.methods.PutMethod;
import dav.methods.SyncCollectionMethod;

import app.core.dav.MultistatusResult;
import app.core.dav.requests.PropFindRequest;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.MimeComponent;

import org.dmfs.android.davpush.client.DavPushProperties.SubscribeProperties;
import org.dmfs.carddav.SyncPackageState;
import org.dmfs.dav.resources.CardDavAddressbookResource;
import org.dmfs.norvavo.vcard.VCard;
import org.dmfs.utils.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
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
import org.apache.http.HttpEntity;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;

public class CardDavSync extends DavClient
{
    private final static String TAG = "org.dmfs.dav.CardDav";

    /**
     * The IDs of all added cards.
     */
    Set<String> newHrefs = new HashSet<String>();

    /**
     * The IDs of all card that have been updated.
     */
    Set<String> updatedHrefs = new HashSet<String>();

    /**
     * The IDs of all card that have been deleted.
     */
    Set<String> deletedHrefs = new HashSet<String>();

    /**
     * The eTags of the contacts by href.
     */
    Map<String, String> etagsByHref = new HashMap<String, String>();


    boolean shared = false;


    /**
     * Created by fetchVCard on the first successful GET, then reused for later cards by pointing
     * it at each new response stream.
     */
    ContentLineReader vCardParser = null;
    /**
     * Keyed by the name passed to fetchVCard. It is cleared at the start of every fetchCards call,
     * and fetchVCard removes an entry when it returns it, so each cached card is handed out at
     * most once.
     */
    Map<String, VCard> cachedCards = new HashMap<String, VCard>();

    /**
     * True if this is an initial full sync.
     */
    private boolean initialSync = false;

    private String syncTokenBackup = null;


    /**
     * A null or empty set means isHrefAllowed accepts every href.
     */
    private Set<String> allowedHrefs = null;

    /**
     * Combined with initialSync in isIncrementalSync. syncWithRetry sets it true only after a
     * sync-collection with a non-empty token, and resetSyncState also sets it true.
     */
    private boolean syncCollectionUsed = false;

    /**
     * Tried in this order by discoverHomeSets when no principal is found, stopping at the first
     * path that yields a home set. discoverAddressBooks puts variants of the caller's URL ahead of
     * these.
     */
    protected static final String[] wellKnownPaths = new String[] { "/.well-known/carddav", "/SOGo/dav/", "/groupdav.php/", "/dav/", "/carddav/",
            "/principals/", "/", "/remote.php/dav/", "/owncloud/remote.php/dav/", "/remote.php/carddav/", "/owncloud/remote.php/carddav/" };

    /**
     * Holds the last OPTIONS exchange made by throttle. getHeader returns null while it is unset,
     * but supportsAccessControl reads it directly, so throttle must run first.
     */
    private DavOptions optionsRequest;

    /**
     * When true, discoverAddressbook also asks for the push subscription properties.
     */
    private boolean davPushEnabled = false;

    /**
     * Sent as the sync-collection result limit. syncWithRetry resets it to 0 when a limited report
     * fails with 507 or 403.
     */
    private int syncLimit = 0;

    /**
     * Matches runs of any characters other than letters, digits, underscore, dot and hyphen, so
     * normalizeHref deletes them. For example "a b/c.vcf" becomes "abc.vcf", because the slash is
     * removed too.
     */
    private final static Pattern unsafeCharsPattern = Pattern.compile("[^a-zA-Z0-9_\\.-]*");


    public CardDavSync(String baseUri)
    {
        super(baseUri);
        setUserAgent("CardDAV-Sync (Android) (like iOS/5.0.1 (9A405) dataaccessd/1.0) gzip", (TokenResolver) null);
    }


    /**
     * Sends a depth-1 sync-collection REPORT on baseUri that asks for each member's etag and
     * content type. A null or empty token requests the full member list, and a non-success status
     * becomes a DavResponseException tagged "sync-collection".
     */
    private void syncCollection(String syncToken) throws IOException, DavResponseException
    {
        try
        {
        // Cleared before the request so the sets hold only the changes reported by this run.
        updatedHrefs.clear();
        deletedHrefs.clear();
        newHrefs.clear();

        // run a sync-collection REPORT
        SyncCollectionMethod syncCollection = new SyncCollectionMethod(baseUri);
        syncCollection.setDepth(1);
        syncCollection.setSyncToken(syncToken);
        syncCollection.setLimit(syncLimit);

        syncCollection.addProperty(DavProperty.create("getetag"));
        syncCollection.addProperty(DavProperty.create("getcontenttype"));

        syncCollection.setResultListener(new ChangeResponseHandler(this, syncToken));

        if (!execute(syncCollection))
        {
            // syncWithRetry compares the "sync-collection" tag with e.href to choose its
            // fallbacks.
            throw new DavResponseException(syncCollection.getStatusCode(), "sync-collection", syncCollection.getResponseBody());
        }

        Log2.debug(TAG, "sync-token: " + syncCollection.getResponseUrl());

        // The response URL is both logged as the sync-token and stored in principalHref.
        principalHref = syncCollection.getResponseUrl();

        Log2.debug(TAG, "received " + (deletedHrefs.size()) + " deletes and  " + (updatedHrefs.size() + newHrefs.size()) + " updates");
        }
        catch (Throwable e)
        {
            // sneakyThrow rethrows any Throwable unchanged, checked ones included, so callers see
            // the original exception type.
            throw sneakyThrow(e);
        }
    }


    /**
     * Lists every member of baseUri with a depth-1 PROPFIND for etag and content type. It is used
     * when there is no sync token or when the sync-collection connection is refused.
     */
    private void fullSyncPropfind() throws IOException, DavResponseException
    {
        try
        {
        updatedHrefs.clear();
        deletedHrefs.clear();
        newHrefs.clear();

        // send PROPFIND
        PropFindMethod propFind = new PropFindMethod(baseUri);
        propFind.setDepth(1);
        propFind.addProperty(DavProperty.create("getetag"));
        propFind.addProperty(DavProperty.create("getcontenttype"));

        // add a timestamp property so Yahoo doesn't cache the request
        if (baseUri.getHost().endsWith("yahoo.com"))
        {
            // The property name changes every millisecond, so no two request bodies are identical.
            propFind.addProperty(DavProperty.create("cache-void-" + System.currentTimeMillis(), "org.dmfs"));
        }

        propFind.setResultListener(new ContactResponseHandler(this));
        if (!execute(propFind))
        {
            // Tagged "PROPFIND", so syncWithRetry never matches it for a fallback; only its
            // status-500-and-above retry applies.
            throw new DavResponseException(propFind.getStatusCode(), "PROPFIND", propFind.getResponseBody());
        }

        Log2.debug(TAG, "received " + (updatedHrefs.size()) + " items");
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }


    /**
     * Uploads a new contact.
     *
     * @param url
     *            The URL to upload to.
     * @param card
     *            The entity to store.
     * @return The etag of the new contact.
     * @throws IOException
     *             If the upload fails.
     */
    public String putCard(String url, MimeComponent card) throws IOException, DavException, DavWrapperException
    {
        // Passing addNoneMatch true sends If-None-Match: *, which asks the server to store the
        // card only if nothing exists at url yet; the null etag is then not used.
        return putCard(url, null, card, true);
    }


    /**
     * Uploads a Contact (as vCard) to the server.
     *
     * @param href
     *            The resource ID of the contact.
     * @param etag
     *            The expected etag of the contact.
     * @param vard
     *            The card to send.
     * @return The etag of the uploaded resource.
     * @throws IOException
     *             If the upload fails.
     */
    public String putCard(String href, String etag, MimeComponent vard) throws IOException, DavException, DavWrapperException
    {
        // Sends If-Match with etag, so the server is asked to replace the card only if its current
        // copy still has that etag.
        return putCard(href, etag, vard, false);
    }


    /**
     * Uploads a Contact (as vCard) to the server.
     *
     * @param href
     *            The resource ID of the contact.
     * @param etag
     *            The expected etag of the contact, used if addNoneMatch is <code>false</code>.
     * @param card
     *            The entity to store.
     * @param addNoneMatch
     *            Whether to add an If-None-Match header or not.
     * @return The etag of the uploaded resource.
     * @throws IOException
     *             If the upload fails.
     */
    public String putCard(String href, String etag, MimeComponent card, boolean addNoneMatch) throws IOException, DavException, DavWrapperException
    {
        // Resolves href against baseUri and PUTs the card as UTF-8 vCard text, then works out the
        // new etag in up to three steps: the PUT response, a HEAD request, and finally a GET.
        try
        {

        PutMethod put = new PutMethod(baseUri.resolve(href));
        put.setEntity(new XmlRequestEntity(card));
        put.setContentType("text/vcard; charset=utf-8");

        if (addNoneMatch)
        {
            put.setIfNoneMatchAny();
        }
        else
        {
            put.setIfMatch(etag);
        }

        // Any non-success status becomes an IOException carrying the status code and the full card
        // text.
        if (!execute(put))
        {
            // The catch below rethrows this IOException unchanged.
            throw new IOException("Error " + put.getStatusCode() + " during upload of \n" + card.toString());
        }

        etag = put.getEtag();
        String location = put.getLocation();
        // If the server names a Location, the HEAD and GET below target that resource instead of
        // the requested href.
        if (location != null)
        {
            // new location set
            href = location;
        }

        // Step two runs when the PUT gave no etag or the literal text "no etag returned". If HEAD
        // succeeds but still has no etag, "1" is used, which also skips step three. If HEAD fails,
        // the etag is left unchanged.
        if (TextUtils.equals("no etag returned", etag) || TextUtils.isEmpty(etag))
        {
            // send a HEAD request to get the etag
            DavHead head = new DavHead(baseUri.resolve(href));
            if (execute(head))
            {
                etag = head.getEtag();
                if (TextUtils.isEmpty(etag))
                {
                    Log2.debug(TAG, "could not get valid eTag!");
                    etag = "1";
                }

            }
        }

        // Step three runs for the other placeholder text or a still-empty etag. The body is
        // consumed so the connection can be released, and the GET's etag, which may itself be
        // empty, is returned.
        if (TextUtils.equals("no etag returned by david webbox", etag) || TextUtils.isEmpty(etag))
        {
            // get the card to obtain the etag, ensure to consume the content
            DavGet get = new DavGet(baseUri.resolve(href));
            if (execute(get))
            {
                HttpEntity entity = get.getEntity();
                if (entity != null)
                {
                    entity.consumeContent();
                }
                etag = get.getEtag();
            }

        }

        return etag;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }


    /**
     * Adds a trailing slash, then PROPFINDs resourcetype and displayname at the given depth, with
     * filter receiving each response. It returns the results iterator, or null when execute
     * reports failure.
     */
    public Iterator<DavMultistatus> queryResources(String url, int depth, PropertyFilter filter) throws IOException, DavException, DavWrapperException
    {
        // make sure the URL ends with a slash
        if (!url.endsWith("/"))
        {
            url += "/";
        }

        PropFindMethod propFind = new PropFindMethod(baseUri.resolve(url));
        propFind.setDepth(depth);
        propFind.addProperty((ResourceTypeProperty) DavProperty.create(ResourceTypeProperty.propertyName(), "DAV:"));
        propFind.addProperty((TextProperty) DavProperty.create("displayname"));

        propFind.setResultListener(filter);
        if (execute(propFind))
        {
            return propFind.getResults();
        }
        else
        {
            return null;
        }

    }


    /**
     * If principals are found, the home sets of every principal are merged, and a principal that
     * gives no response is logged and skipped. Otherwise candidate paths are tried in order until
     * one yields home sets. The result is never null; it is an empty set when nothing is found.
     */
    public Set<String> discoverHomeSets(List<String> initialDiscoveryUrls) throws IOException, DavException, DavWrapperException
    {
        Set<String> hrefs = new HashSet<String>();
        Set<String> principals = discoverPrincipals(initialDiscoveryUrls);

        if (principals != null && principals.size() > 0)
        {
            for (String principal : principals)
            {
                try
                {
                    Set<String> ahh = findAddressBooks(principal);
                    if (ahh != null)
                    {
                        hrefs.addAll(ahh);
                    }
                }
                catch (NoHttpResponseException e)
                {
                    Log2.warn(TAG, "no response during getAddressbookHomeSet");
                }
            }
        }
        else
        {
            // A null candidate list falls back to wellKnownPaths.
            List<String> pathsToBeChecked = initialDiscoveryUrls == null ? Arrays.asList(wellKnownPaths) : initialDiscoveryUrls;
            for (String path : pathsToBeChecked)
            {
                Log2.debug(TAG, " getAddressBook from " + path);
                try
                {
                    Set<String> ahh = findAddressBooks(path);
                    if (ahh != null)
                    {
                        hrefs.addAll(ahh);
                        // Stops at the first path that returns any home set, so later candidates
                        // are not queried.
                        break;
                    }
                }
                catch (NoHttpResponseException e)
                {
                    // we'll try again with the next URL
                }
                catch (DavWrapperException e)
                {
                    // we'll try again with the next URL
                }
            }
        }
        return hrefs;
    }


    /**
     * Returns the first value of the named header from the latest OPTIONS response, or null before
     * throttle has run or when the header is absent.
     */
    public String getHeader(String key)
    {
        if (optionsRequest == null)
        {
            return null;
        }

        List<Header> headerValues = optionsRequest.getResponseHeaders(key);
        if (headerValues != null && headerValues.size() != 0)
        {
            return headerValues.get(0).getValue();
        }

        return null;
    }


    /**
     * Fetches cards from the server.
     *
     * @param found
     *            The hrefs of the items to fetch.
     */
    public void fetchCards(List<String> found)
    {
        // A null or empty list sends no request and leaves the cache as it is.
        if (found != null && found.size() != 0)
        {
            Log2.debug(TAG, "multiget called");
            // Drops any cards left over from the previous batch that fetchVCard never collected.
            cachedCards.clear();

            AddressBookMultigetReport report = new AddressBookMultigetReport(baseUri);

            report.addProperty(DavProperty.create("getetag"));
            report.addProperty(DavProperty.create("address-data", "urn:ietf:params:xml:ns:carddav"));
            report.addHrefs(found);
            report.setResultListener(new VCardResponseHandler(this));

            try
            {
                // Failures are only printed, not rethrown; fetchVCard falls back to a single GET
                // for any name that is not cached.
                execute(report);
            }
            catch (ClientProtocolException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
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

    }


    public void setDavPushEnabled(boolean davPushEnabled)
    {
        this.davPushEnabled = davPushEnabled;
    }


    public void deleteResource(String href) throws IOException, DavException, DavWrapperException
    {
        // A null or empty href is a no-op, so no request is sent for it.
        if (TextUtils.isEmpty(href))
        {
            return;
        }
        DavDelete delete = new DavDelete(baseUri.resolve(href));
        execute(delete);
    }


    /**
     * Sends a depth-0 PROPFIND for addressbook-home-set on url with a trailing slash added;
     * HrefCollector receives the responses along with the hrefs set. Returns null both when the
     * request fails and when the set is empty, which discoverHomeSets treats as "try the next
     * candidate".
     */
    public Set<String> findAddressBooks(String url) throws IOException, DavException, DavWrapperException
    {
        if (!url.endsWith("/"))
        {
            url += "/";
        }

        PropFindMethod propFind = new PropFindMethod(baseUri.resolve(url));

        Log2.debug(TAG, "get addressbooks " + url);

        propFind.setDepth(0);

        Set<String> hrefs = new HashSet<String>();

        propFind.addProperty((HrefProperty) DavProperty.create(HrefProperty.addressBookHomeSetName(), "urn:ietf:params:xml:ns:carddav"));
        propFind.setResultListener(new HrefCollector(this, hrefs));

        if (!execute(propFind))
        {
            return null;
        }
        else
        {
            if (hrefs.size() > 0)
            {
                return hrefs;
            }
            else
            {
                return null;
            }
        }
    }


    /**
     * Discover Addressbooks.
     *
     * @param initialDiscoveryUrl
     *            The URL to start the discovery with, may be empty.
     * @return The address books found.
     * @throws IOException
     *             If no address books have been found.
     */
    public Map<String, String> discoverAddressBooks(String initialDiscoveryUrl) throws IOException, DavException, DavWrapperException
    {
        // Builds the candidate list: the caller's URL with a trailing slash first, then its
        // shortened prefixes at index 1, then the well-known paths. For example,
        // "/x/carddav/books/" yields "/x/carddav/books/", then "/x/carddav/", then the fixed
        // paths. When a URL contains both "carddav/" and ".php/", the ".php/" prefix is inserted
        // last at index 1, so it ends up ahead of the carddav prefix.
        List<String> initialDiscoveryUrls = new ArrayList(Arrays.asList(wellKnownPaths));

        if (!TextUtils.isEmpty(initialDiscoveryUrl))
        {
            initialDiscoveryUrls.add(0, initialDiscoveryUrl.endsWith("/") ? initialDiscoveryUrl : initialDiscoveryUrl + "/");
            if (!initialDiscoveryUrl.endsWith("carddav/") && initialDiscoveryUrl.contains("carddav/"))
            {
                initialDiscoveryUrls.add(1, initialDiscoveryUrl.substring(0, initialDiscoveryUrl.indexOf("carddav/") + "carddav/".length()));
            }

            if (!initialDiscoveryUrl.endsWith("carddav.php/") && initialDiscoveryUrl.contains("carddav.php/"))
            {
                initialDiscoveryUrls.add(1, initialDiscoveryUrl.substring(0, initialDiscoveryUrl.indexOf("carddav.php/") + "carddav.php/".length()));
            }
            else if (!initialDiscoveryUrl.endsWith(".php/") && initialDiscoveryUrl.contains(".php/"))
            {
                initialDiscoveryUrls.add(1, initialDiscoveryUrl.substring(0, initialDiscoveryUrl.indexOf(".php/") + ".php/".length()));
            }
        }

        Set<String> homeSets = discoverHomeSets(initialDiscoveryUrls);
        if (homeSets == null)
        {
            throw new RuntimeException("No addressbook home set found.");
        }

        Map<String, String> addressBooks = new HashMap<String, String>();
        // True when at least one home set was found. It decides whether an empty result at the end
        // is allowed.
        boolean listSubProperties = !homeSets.isEmpty();
        int depth = 1;
        // With no home set, the discovery URL itself is queried at depth 0 instead of the members
        // of home sets at depth 1.
        if (homeSets.size() == 0)
        {
            homeSets.add(initialDiscoveryUrl);
            depth = 0;
        }

        for (String homeSet : homeSets)
        {
            Log2.debug(TAG, "Addressbookhomeset " + homeSet);
            queryResources(homeSet, depth, new AddressBookDiscoverer(this, addressBooks));
        }

        // only look in the discovery URL if none of the address books found so far is below it
        boolean scanForSubAB = true;

        for (String href : addressBooks.keySet())
        {
            try
            {
                scanForSubAB &= !(new URI(href).getRawPath().startsWith(initialDiscoveryUrl));

                if (!scanForSubAB)
                {
                    break;
                }
            }
            catch (URISyntaxException e)
            {
                scanForSubAB = false;
                break;
            }
        }

        if (scanForSubAB)
        {
            Log2.info(TAG, "additionally looking for address book in " + initialDiscoveryUrl);
            try
            {
                // Queries the discovery URL itself at depth 0. Any exception is discarded, so this
                // step can only add address books.
                queryResources(initialDiscoveryUrl, 0, new AddressBookLister(this, addressBooks));
            }
            catch (Exception ioe)
            {
                // ignore
            }
        }

        // Throws only when nothing was found and no home set existed. With home sets but no
        // address books, an empty map is returned.
        if (addressBooks.isEmpty() && !listSubProperties)
        {
            throw new IOException("No addressbooks have been found.");
        }

        return addressBooks;
    }


    /**
     * Gets the current (remote) eTag of a contact.
     *
     * @param url
     *            The url to get the eTag for.
     * @return The eTag, or <code>null</code> if none is known.
     */
    public String getEtag(String url)
    {
        return etagsByHref.get(url);
    }


    /**
     * A null or empty allow-list imposes no restriction.
     */
    public boolean isHrefAllowed(String href)
    {
        return allowedHrefs == null || allowedHrefs.size() == 0 || allowedHrefs.contains(href);
    }


    /**
     * Syncs incrementally with a CardDAV server if possible. In case the server does not support "sync-collection" REPORTs a full sync will be triggered.
     *
     * Server errors (HTTP 5xx) are retried, up to 5 attempts in total.
     */
    public void syncWithRetry(String syncToken)
    {
        // A null token goes straight to a full PROPFIND, while an empty token runs sync-collection
        // as an initial sync. Afterwards isIncrementalSync is true only when a non-empty token was
        // accepted, either directly or after dropping the limit.
        try
        {
        // Retry for HTTP 50x responses
        int numRetry = 5;
        // Repeats only when a DavResponseException with status 500 or higher reaches the outer
        // catch. numRetry starts at 5 and is decremented before the test, so the fifth failure is
        // thrown.
        while (true)
        {
            boolean incremental = false;
            try
            {
                if (syncToken == null)
                {
                    Log2.debug(TAG, "sync-collection not supported - falling back to full sync");
                    fullSyncPropfind();
                }
                else
                {
                    try
                    {
                        Log2.debug(TAG, "using sync-collection");
                        syncCollection(syncToken);

                        initialSync = TextUtils.isEmpty(syncToken);
                        syncCollectionUsed = !initialSync;
                        return;
                    }
                    catch (DavResponseException e)
                    {
                        // With a non-empty token, a 400, 409 or 412 status restarts as an initial
                        // sync with a null token, as does a 403 whose message lacks
                        // "number-of-matches-within-limits". For example, a 412 leads to
                        // syncCollection(null), initialSync set to true, and then
                        // syncCollectionUsed set to false at the end.
                        if (!TextUtils.isEmpty(syncToken)
                                && ((e.statusCode == 403 && (e.getMessage() == null || !e.getMessage().contains("number-of-matches-within-limits")))
                                        || e.statusCode == 409 || e.statusCode == 412 || e.statusCode == 400)
                                && "sync-collection".equals(e.href))
                        {
                            // try an initial sync instead
                            Log2.debug(TAG, "sync-collection failed: trying initial sync");

                            syncCollection(null);
                            initialSync = true;
                        }
                        else if (syncLimit > 0 && (e.statusCode == 507 || e.statusCode == 403) && "sync-collection".equals(e.href))
                        {
                            // retry without a limit
                            Log2.debug(TAG, "sync-collection failed with insufficient storage space, trying again without limit");
                            syncLimit = 0;
                            syncCollection(syncToken);
                            initialSync = TextUtils.isEmpty(syncToken);
                            if (!initialSync)
                            {
                                incremental = true;
                            }
                        }
                        else
                        {
                            // Goes to the outer catch, which retries only for a status of 500 or
                            // higher.
                            throw e;
                        }
                    }
                    catch (HttpHostConnectException e)
                    {
                        // Only a refused connection, meaning a ConnectException cause whose
                        // message contains ECONNREFUSED, falls back to a full PROPFIND; this also
                        // clears principalHref.
                        Throwable innerException = e.getCause();
                        if (innerException != null && innerException instanceof ConnectException && innerException.getMessage() != null
                                && innerException.getMessage().contains("ECONNREFUSED"))
                        {
                            // try a full sync instead
                            Log2.debug(TAG, "sync-collection refused - falling back to full sync");
                            fullSyncPropfind();
                            initialSync = true;
                            principalHref = null;
                        }
                        else
                        {
                            throw e;
                        }
                    }
                }

                // True only in the no-limit retry with a non-empty token; every other completion
                // here leaves isIncrementalSync false.
                syncCollectionUsed = incremental;
                return;
            }
            catch (DavResponseException e)
            {
                // Client errors are thrown at once; server errors are retried until numRetry
                // reaches 0.
                if (--numRetry <= 0 || e.statusCode < 500)
                {
                    throw e;
                }
                Log2.warn(TAG, "Server error, retrying " + numRetry + "times", e);
            }
        }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }


    public String normalizeHref(String href)
    {
        return baseUri.resolve(unsafeCharsPattern.matcher(href).replaceAll("")).toString();
    }


    /**
     * Sends OPTIONS to baseUri and reports whether the reply looks like an address-book server.
     * The response stays in optionsRequest for getHeader and supportsAccessControl.
     */
    public boolean throttle() throws IOException, DavException, DavWrapperException
    {
        optionsRequest = new DavOptions(baseUri);

        boolean ok = execute(optionsRequest);

        // Work around Zimbra's 'shared resources bug' by stepping up the directory tree if no DAV headers were sent.
        if (ok && optionsRequest.isMissingDavHeaders())
        {
            Log2.info(TAG, "no DAV headers found - checking for Zimbra 'shared resources bug'");
            String path = baseUri.getRawPath();
            // only step up if the path is more than one level deep
            if (path != null && path.indexOf("/") != path.lastIndexOf("/"))
            {
                URI moveUpUri = baseUri.resolve("..");
                optionsRequest = new DavOptions(moveUpUri);
                ok = execute(optionsRequest);
                if (ok)
                {
                    Log2.info(TAG, "Workaround for Zimbra 'shared resources bug' triggered!");
                }
            }
        }

        // Accepts three cases: an addressbook DAV class together with class 1 and PROPFIND;
        // classes 1, 2, calendar-access and calendar-schedule on a path containing "/SOGo/dav/"
        // and "/Contacts/"; or a path that matches the fixed contacts pattern exactly, regardless
        // of the OPTIONS result.
        return ok && (
        // address book support, DAV class 1 and PROPFIND
                ((optionsRequest.hasDavClass("addressbook") || optionsRequest.hasDavClass("addressbook-access"))
                        && optionsRequest.hasDavClass("1") && optionsRequest.hasAllowedMethod("PROPFIND"))
                // SOGo server: check for 1, 2 and calendar explicitly
                || (optionsRequest.hasDavClass("1") && optionsRequest.hasDavClass("2") && optionsRequest.hasDavClass("calendar-access")
                        && optionsRequest.hasDavClass("calendar-schedule")
                        // and a SOGo contacts URL
                        && baseUri.getPath().contains("/SOGo/dav/") && baseUri.getPath().contains("/Contacts/"))
                // SOGo address book URL
                || baseUri.getRawPath().matches("^/SOGo/dav/[^/]+/Contacts/[^/]+/$"));
    }


    /**
     * Returns and removes a card cached by fetchCards. Otherwise it GETs name and parses the body,
     * returning null on a failed request, a parse error or an empty parse. The response entity is
     * consumed on every path that reaches the network.
     */
    public VCard fetchVCard(String name)
    {
        try
        {
        if (cachedCards.containsKey(name))
        {
            return cachedCards.remove(name);
        }

        DavGet get = new DavGet(baseUri.resolve(name));
        boolean success = execute(get);
        get.getStatusCode();

        if (success)
        {
            try
            {
                if (vCardParser == null)
                {
                    // The same flag value goes to both the reader and CalendarFactory, so both
                    // parse with the same options.
                    vCardParser = new ContentLineReader(get.getContent(), "UTF-8", (SyncPackageState.autoSyncFlag ? 128 : 0) | 0x1f);
                }
                else
                {
                    vCardParser.setStream(get.getContent());
                }
                VCard result = (VCard) CalendarFactory.create(vCardParser, (SyncPackageState.autoSyncFlag ? 128 : 0) | 0x1f);
                if (result != null)
                {
                    // The response etag, with its quotes removed, is stored on the card through
                    // setProfile before it is returned.
                    result.setProfile(StringUtils.unquote(get.getEtag()));
                    get.getEntity().consumeContent();
                    return result;
                }
            }
            catch (Exception e)
            {
                Log2.debug(TAG, e.getMessage());
                e.printStackTrace();
                // ignore
            }
        }

        // make sure we consume the entity
        if (get.getEntity() != null)
        {
            get.getEntity().consumeContent();
        }

        return null;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }


    /**
     * Clears the href sets and makes isIncrementalSync report true until the next sync changes the
     * flags.
     */
    public void resetSyncState()
    {
        updatedHrefs.clear();
        deletedHrefs.clear();
        newHrefs.clear();
        initialSync = false;
        syncCollectionUsed = true;
    }


    /**
     * Sends a depth-0 PROPFIND that asks for displayname, sync-token, supported-report-set, ctag
     * and add-member (plus the push properties when enabled). The first response is wrapped in a
     * CardDavAddressbookResource.
     */
    public CardDavAddressbookResource discoverAddressbook()
    {
        try
        {
        PropFindRequest propertyQuery = new PropFindRequest(serverOptions, Depth.zero);
        propertyQuery.addProperty(ResourceProperties.displayNameProp);
        propertyQuery.addProperty(SyncTokenProperties.syncTokenName);
        propertyQuery.addProperty(StandardProperties.supportedReportSet);
        propertyQuery.addProperty(CalendarProperties.ctag);
        propertyQuery.addProperty(AddMemberProperties.addMemberProp);

        // enable DAVPush (if available)
        if (davPushEnabled)
        {
            propertyQuery.addProperty(SubscribeProperties.subscribeUrl, SubscribeProperties.supportedTransports, SubscribeProperties.topic);
        }

        // add a timestamp property so Yahoo doesn't cache the request
        if (baseUri.getHost().endsWith("yahoo.com"))
        {
            // The property name changes every millisecond, so no two requests carry the same body.
            propertyQuery.addProperty(ColumnKeys.of(AttributeName.of("http://vendor.example/ns/", "cache-void-" + System.currentTimeMillis()), StringHandler.INSTANCE));
        }

        RequestExecutor responseFetcher = new RequestExecutor(httpClient);

        // Allows three retries after the first attempt, so up to four requests. Only
        // HttpStatusException loops; every other failure is rethrown at once.
        int retriesLeft = 3;
        // NotFoundException becomes DavServerException, AuthFailureException becomes
        // DavWrapperException, and request or response failures become ClientProtocolException.
        // Only HttpStatusException goes round the loop again.
        while (true)
        {
            try
            {
                MultistatusResult responseSet = responseFetcher.execute(baseUri, new BufferedEntity(propertyQuery, 64 * 1024), ResponseHandlers.create());

                // An empty multistatus is released before the exception is thrown.
                if (!responseSet.hasResponses())
                {
                    responseSet.release();
                    throw new ClientProtocolException("no reponses in server response");
                }

                // Only the first response is used, and the result is released before the resource
                // object is built from that response.
                Response response = responseSet.nextResponse(null);
                responseSet.release();

                return new CardDavAddressbookResource(response);

            }
            catch (ResponseFailedException e)
            {
                throw new ClientProtocolException("can't get addressbook info", e);
            }
            catch (RequestFailedException e)
            {
                throw new ClientProtocolException("can't get addressbook info", e);

            }
            catch (NotFoundException e)
            {
                throw new DavServerException("addressbook at " + baseUri + " not found");
            }
            catch (AuthFailureException e)
            {
                throw new DavWrapperException("authorization failed", e);
            }
            catch (HttpStatusException e)
            {
                if (retriesLeft-- == 0)
                {
                    throw new DavResponseException(e.getStatusCode(), "get addressbook info", e.getMessage());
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
     * Returns an {@link Iterator} with hrefs of new contacts.
     *
     * @return An {@link Iterator} with hrefs of new contacts.
     */
    public Iterator<String> getAddedHrefs()
    {
        // Iterates the live set, which the next sync or resetSyncState clears.
        return newHrefs.iterator();
    }


    /**
     * Returns an {@link Iterator} with hrefs of updated contacts.
     *
     * @return An {@link Iterator} with hrefs of updated contacts.
     */
    public Iterator<String> getUpdatedHrefs()
    {
        // Backed by the same live set that syncCollection, fullSyncPropfind and resetSyncState
        // clear, so it must be read before the next sync.
        return updatedHrefs.iterator();
    }


    /**
     * Returns an {@link Iterator} with hrefs of deleted contacts.
     *
     * @return An {@link Iterator} with hrefs of deleted contacts.
     */
    public Iterator<String> getDeletedHrefs()
    {
        // Backed by the live set that is cleared by the next sync or by resetSyncState.
        return deletedHrefs.iterator();
    }


    public boolean supportsAccessControl()
    {
        // Reads the OPTIONS response kept by throttle, so throttle must have run before this is
        // called.
        return optionsRequest.hasDavClass("access-control");
    }


    public boolean isShared()
    {
        return shared;
    }


    public boolean isIncrementalSync()
    {
        // False after a full PROPFIND, after an initial sync-collection, or after a fallback from
        // a rejected token.
        return syncCollectionUsed && !initialSync;
    }


    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at each call site, so checked exceptions pass through
        // undeclared. The method never returns; its RuntimeException return type only lets callers
        // write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}

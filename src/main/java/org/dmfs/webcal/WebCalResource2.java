package org.dmfs.webcal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import app.client.xml.ColumnKeys;
import app.client.xml.AttributeName;
import app.xml.handlers.StringHandler;
import lib.sync.text.tokens.TokenResolver;
import app.scan.range.TagRange;
import app.common.scan.stream.RangeStream;
import app.sync.log.Log2;

import app.scan.ScanEngine;
import app.scan.ScanResult;
import app.scan.rule.ScanRule;
import app.scan.rule.ScanValue;
import app.scan.rule.digest.DigestRule;
import app.scan.prefix.PrefixDescriptor;
import app.scan.regex.RegexDescriptor;
import app.scan.range.simple.SimpleTagRangeDescriptor;
import app.filter.FilterException;

import caldav.CalDavSync;
import caldav.ContentType;
import caldav.error.DavException;
import caldav.error.DavResponseException;
import caldav.error.DavServerException;
import caldav.error.DavWrapperException;

import dav.methods.DavGet;
import dav.methods.DavHead;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.UnfoldingInputStream;

import org.dmfs.norvavo.icalendar.ICalDuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.norvavo.icalendar.VCalendar;
import org.dmfs.utils.StringUtils;

/**
 * {@link CalDavSync} implementation for ics webcal feeds.
 *
 */
public class WebCalResource2 extends CalDavSync
{
	/**
	 * The calendarserver source property.
	 */
	public static final ColumnKeys<String> sourceProperty = ColumnKeys.of(
			AttributeName.of("http://calendarserver.org/ns/", "source"),
			StringHandler.INSTANCE);

	/**
	 * The refresh rate property.
	 */
	public static final ColumnKeys<String> refreshRateProperty = ColumnKeys.of(
			AttributeName.of("http://apple.com/ns/ical/", "refreshrate"),
			StringHandler.INSTANCE);

	private static final ScanRule<?> uidMatcher;
	private static final ScanRule<?> tzidMatcher;
	private static final ScanRule<?> tzidParamMatcher;
	private static ScanRule<?> ignoredPropertyFilter;

	/**
	 * A list of well-known paths.
	 */
	protected final static String[] wellKnownPaths = new String[]
			{"/.well-known/caldav", "/SOGo/dav/", "/groupdav.php/", "/dav/", "/caldav/", "/principals/", "/", "/remote.php/caldav/",
					"/owncloud/remote.php/caldav/"};


	private final static Pattern calendarNamePattern = Pattern.compile("X-WR-CALNAME:\\s*([^\n\r]*)", Pattern.CASE_INSENSITIVE);
	// X-APPLE-CALENDAR-COLOR:#A80000
	private final static Pattern calendarColorPattern = Pattern.compile("X-APPLE-CALENDAR-COLOR:\\s*([#0-9a-fA-F]*)", Pattern.CASE_INSENSITIVE);
	private final static Pattern ttlPattern = Pattern.compile("X-PUBLISHED-TTL:\\s*(P[0-9DTHMS]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * If the digest algorithm is unavailable, ignoredPropertyFilter stays null while the other
	 * three matchers are still created.
	 */
	static
	{
		try
		{
			ignoredPropertyFilter = new DigestRule(new VolatilePropertyFilter());
		}
		catch (NoSuchAlgorithmException e)
		{
			ignoredPropertyFilter = null;
			e.printStackTrace();
		}

		uidMatcher = new PrefixDescriptor("UID:");
		tzidMatcher = new PrefixDescriptor("TZID:");
		// Takes a quoted value or everything up to the next colon, comma or semicolon, so
		// ";TZID=Europe/Berlin:..." yields "Europe/Berlin".
		tzidParamMatcher = new RegexDescriptor(";TZID=", "^(\"[^\"]+\"|[^:,;]+)");
	}

	private Set<String> seenUids = new HashSet<>();

	private Set<String> removedUids = new HashSet<>();

	/**
	 * A {@link java.util.Set} that holds UIDs from index data.
	 */
	private Set<String> indexedUids = new HashSet<java.lang.String>();

	/**
	 * A {@link java.util.Map} to map UIDs to hashes of the indexed entries.
	 */
	private Map<String, String> dataByUid = new HashMap<String, String>();

	/**
	 * A {@link Map} to store integer values.
	 */
	private Map<String, Integer> intsByKey = new HashMap<String, Integer>();

	/**
	 * A {@link Map} to store various String values.
	 */
	private Map<String, String> stringsByKey = new HashMap<String, String>();

	/**
	 * A parser to read content lines
	 */
	private ContentLineReader icalParser = null;

	private DavHead headRequest;

	private boolean fullSyncRequested = false;

	private boolean incrementalAllowed = true;

	private boolean sourceChanged = false;

	private Time endTime;

	private Time startTime;

	/**
	 * The WebCal resource of this feed.
	 */
	private WebCalResource resource;

	private final Context context;


	/**
	 * Creates a new WebCalResource2 for the ics feed at <code>uri</code>.
	 *
	 * @param context
	 * 		The calling {@link Context}.
	 * @param uri
	 * 		The location of the ics feed as {@link String}.
	 */
	public WebCalResource2(Context context, String uri)
	{
		this(context, uri, false);
	}


	/**
	 * Create a new WebCalResource2 for the ics feed at <code>uri</code>. If <code>updateGroupInfo</code> is <code>true</code> the last download time of the
	 * resource is reset.
	 *
	 * @param context
	 * 		The calling {@link Context}.
	 * @param to
	 * 		The location of the ics feed as {@link String}.
	 * @param updateGroupInfo
	 * 		<code>true</code> to reset the last download time.
	 */
	public WebCalResource2(Context context, String to, boolean updateGroupInfo)
	{
		super(to);

		baseUri = URI.create(to);
		setUserAgent("CalDAV-Sync (Android) (like iOS/5.0.1 (9A405) dataaccessd/1.0) gzip", (TokenResolver) null);

		startTime = null;
		endTime = null;

		this.context = context;
		resource = WebCalResource.loadByUri(context, Uri.parse(to));

		// With -1, throttle's checks for a previous download (">= 0" and "> 0") both fail until
		// the next successful GET.
		if (updateGroupInfo)
		{
			resource.setLastDownload(-1);
		}
	}


	/**
	 * Index the contents of the given InputStream. Call this method before trying to read one of the events.
	 *
	 * @param in
	 * @throws IOException
	 */
	private void indexEntries(InputStream in, String type) throws IOException, NoSuchAlgorithmException, FilterException
	{
		long start = System.currentTimeMillis();
		ScanEngine scanner = new ScanEngine(in);
		// The markers end in a bare "\n" because TeeInputStream turns every CR into LF, so a CRLF
		// line ending arrives as "\n\n".
		SimpleTagRangeDescriptor entryDescriptor = new SimpleTagRangeDescriptor("BEGIN:" + type + "\n", "END:" + type + "\n", 10);
		entryDescriptor.addKey(ignoredPropertyFilter);
		entryDescriptor.addKey(uidMatcher);
		entryDescriptor.addKey(tzidParamMatcher);
		scanner.addTemplate(entryDescriptor);
		SimpleTagRangeDescriptor timezoneDescriptor = new SimpleTagRangeDescriptor("BEGIN:VTIMEZONE\n", "END:VTIMEZONE\n", 10);
		timezoneDescriptor.addKey(tzidMatcher);
		scanner.addTemplate(timezoneDescriptor);

		parsedCalendar = scanner.build();

		int entryCount = 0;

		// iterate over the entries and index their UIDs
		for (TagRange range : parsedCalendar.rules)
		{
			ScanValue uid = null;
			ScanValue dataIdentifier = null;

			for (ScanValue key : range.getKeys())
			{
				// Rules are matched by identity, so these keys must be the same static instances
				// registered on the descriptors above.
				if (key.getRule() == uidMatcher)
				{
					uid = key;
				}
				else if (key.getRule() == ignoredPropertyFilter)
				{
					dataIdentifier = key;
				}
			}

			if (uid != null)
			{
				// Entries are keyed as "<feed uri>#<UID>"; fetchCalendar rebuilds the same string
				// to find an entry again.
				final String uidString = baseUri.toString() + "#" + uid.toString();
				indexedUids.add(uidString);
				dataByUid.put(uidString, dataIdentifier.toString()); // hash over relevant values of the current entry
				entryCount += 1;
			}
			else
			{
				Log2.error("WebCal", "no UID found in " + type
						+ " Object from " + range.getStartOffset() + " to " + range.getEndOffset() + " - ignoring");
			}
		}

		Log2.info("WebCal", "indexed " + entryCount + " " + type + " objects in " + (System.currentTimeMillis() - start) + " ms");
	}

	/**
	 * Set by indexEntries; fetchCalendar reads it, so a scan must have run before any entry is
	 * fetched.
	 */
	private ScanResult parsedCalendar = null;


	/**
	 * Read all entries in the feed. Use this to index the stream and populate the {@link #indexedUids} set.
	 *
	 * @throws IOException
	 */
	private void scanFeed(String type) throws IOException, NoSuchAlgorithmException, FilterException, DavException, DavWrapperException, DavServerException
	{
		Log2.info("WebCal", "scanning ics feed!");

		// UIDs from an earlier scan are dropped before re-indexing.
		seenUids.clear();
		removedUids.clear();
		indexedUids.clear();

		InputStream in = openStream();

		try
		{
			indexEntries(in, type);
		}
		finally
		{
			in.close();
		}
	}


	private Integer parseColor(String colorString)
	{
		// Digits are read as hex with an opaque alpha added, e.g. "#A80000" gives 0xFFA80000. With
		// more than six digits the last byte is dropped, so "#A80000FF" also gives 0xFFA80000. "#"
		// alone or non-hex input returns null.
		int colorValue = 0;

		if (colorString == null)
		{
			// nothing to do
			return null;
		}
		else if (colorString.startsWith("#"))
		{
			colorString = colorString.substring(1);
		}

		try
		{
			colorValue = (int) Long.parseLong(colorString, 16);
			// expand RGB to ARGB
			if (colorString.length() > 6)
			{
				// drop the trailing alpha byte and use an opaque color
				colorValue = 0xff000000 | ((colorValue >> 8) & 0x00ffffff);
			}
			else
			{
				colorValue = 0xff000000 | colorValue;
			}
		}
		catch (NumberFormatException e)
		{
			Log2.debug("WebCal", "error in color " + colorString);
			return null;
		}
		return colorValue;
	}


	/**
	 * Return an InputStream backed by the cache file. If the feed is stale or the cache file can not be opened, a GET request will be initiated to update the
	 * file.
	 *
	 * @return the feed data as {@link InputStream}.
	 */
	private InputStream openStream() throws IOException, DavException, DavWrapperException, DavServerException
	{
		// Set before the file is opened, so a failed open still leaves it true and skips
		// If-None-Match below.
		boolean isLocalCopyCurrent = false;

		if (!resource.isStale())
		{
			// in case the file is not stale try to return an InputStream for it
			try
			{
				isLocalCopyCurrent = true;
				// The local copy also goes through TeeInputStream so CR-to-LF conversion matches
				// what the scanner saw when the file was written.
				return new TeeInputStream(new FileInputStream(resource.getDataFile()), new DiscardOutputStream(this));
			}
			catch (Exception e)
			{
				// ignore here, the following code will open appropriate streams
			}
		}

		// if file is stale (or not readable) make a get request
		DavGet get = new DavGet(baseUri);
		// only use if-none-match if local copy is not current,
		if (resource.getDataFileEtag() != null && !isLocalCopyCurrent && resource.getDataFile().exists())
		{
			// log
			Log2.info("WebCal", "using if-none-match: " + resource.getDataFileEtag());
			// use etag
			get.setIfNoneMatch(resource.getDataFileEtag());
		}

		// The cache file gets what UnfoldingInputStream yields with CRs turned into LFs. That is
		// why the local-file paths wrap only in TeeInputStream.
		if (execute(get))
		{
			FileOutputStream fileOutputStream;
			// OK, content to be pulled
			InputStream in = new UnfoldingInputStream(get.getContent());

			// record last download
			resource.setLastDownload(System.currentTimeMillis());

			// try to get expire time
			long expire = get.getExpires();
			// An Expires value already in the past is ignored and the previous expiry time is
			// kept.
			if (expire != -1 && expire > System.currentTimeMillis())
			{
				Log2.info("WebCal", "local copy will expire on : " + expire);
				resource.setExpiryTime(expire);
			}

			// record eTag (unless it is "---no etag returned on GET---"
			if (!"---no etag returned on GET---".equals(get.getEtag()))
			{
				resource.setDataFileEtag(get.getEtag());
			}

			// commit to DB
			resource.saveToDatabase(context);

			// write to cache file
			File actualDataFile = resource.getDataFile();
			// The file is overwritten and filled only as the caller reads the returned stream.
			// Callers must read to the end and close for the cache to be complete.
			fileOutputStream = new FileOutputStream(actualDataFile);
			return new TeeInputStream(in, fileOutputStream);
		}
		else if (get.getStatusCode() == 304)
		{
			// unchanged, update last download to suppress more requests
			resource.setLastDownload(System.currentTimeMillis());
			resource.saveToDatabase(context);
			Log2.info("WebCal", "Server retured \"not modified\" - using local copy");
			// actually we want to use the local file here
			return new TeeInputStream(new FileInputStream(resource.getDataFile()), new NotModifiedOutputStream(this));
		}
		else if (get.getStatusCode() == 404)
		{
			throw new DavServerException("get on '" + baseUri + "' failed with 404 Not Found " + EntityUtils.toString(get.getEntity()));
		}
		else
		{
			throw new DavResponseException(get.getStatusCode(), "get", EntityUtils.toString(get.getEntity()));
		}
	}


	/**
	 * Scans the ics feed. WebCal does not support sync tokens.
	 *
	 * @param syncToken
	 * 		The current sync-token.
	 * @throws IOException
	 */
	@Override
	public void syncCollection(String syncToken, boolean calendarOnly, boolean forceFullSync) throws IOException, DavException, DavWrapperException, DavServerException
	{
		// For 5xx errors the pre-decrement below allows 8 attempts in all before the exception is
		// rethrown. Other status codes are rethrown at once.
		int retry = 8;

		do
		{
			try
			{
				// Both flags are cleared on every attempt, overriding a full sync that fakeSyncCollection
				// requested.
				fullSyncRequested = false;
				incrementalAllowed = false;
				// calendarOnly selects VTODO entries, otherwise VEVENT.
				scanFeed(calendarOnly ? "VTODO" : "VEVENT");
			}
			catch (DavResponseException e)
			{
				if (!TextUtils.isEmpty(syncToken))
				{
					// if this was a sync-collection request, retry with full sync
					if (e.statusCode == 403 || e.statusCode == 412 || (e.statusCode == 400 && baseUri.getHost().contains("google")))
					{
						Log2.verbose("WebCal", "sync-collection error, retrying with full sync");
						// set sync-token to empty string for full sync
						syncToken = "";
						retry--;
						continue;
					}
				}

				if (--retry > 0)
				{
					if (e.statusCode >= 500)
					{
						// on server error, retry up to 8 times
						Log2.warn("WebCal", "Server error - retrying up to " + retry + " times");
						continue;
					}
				}

				throw e;

			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (FilterException e)
			{
				e.printStackTrace();
			}
			return;
		}
		while (true);
	}


	@Override
	public void multiget(List<String> hrefs)
	{
		// no operation necessary
	}


	@Override
	public String getHeader(String headerName)
	{
		// Headers come only from the last HEAD request made by throttle; null before one has run.
		if (headRequest == null)
		{
			return null;
		}
		else
		{
			Header[] headers = headRequest.getHeaders(headerName);
			if (headers == null || headers.length == 0)
			{
				return null;
			}
			else
			{
				return headers[0].getValue();
			}

		}
	}


	@Override
	public void deleteResource(String url)
	{
		// no operation necessary
	}


	@Override
	public String getResolvedUrl(String id)
	{
		// Returns the digest stored for the entry, or null if the href was not indexed.
		return dataByUid.get(id);
	}


	/**
	 * Make url an absolute URI (even if it's relative).
	 *
	 * @param url
	 * 		The URL, may be relative.
	 * @return The absolute URL.
	 */
	@Override
	public String toSafeUrl(String url)
	{
		return baseUri.resolve(url).toString();
	}


	@Override
	public VCalendar fetchCalendar(String href) throws IOException
	{
		Log2.verbose("WebCal", "receiving calendar from url: " + href);

		File dataFile = resource.getDataFile();
		// Byte offsets from the last scan are applied to this file. They hold only while the file
		// is unchanged since that scan.
		RandomAccessFile reader = new RandomAccessFile(dataFile, "r");

		try
		{
			ScanValue calendarId = null;
			for (ScanValue k : parsedCalendar.valuesByRule.get(uidMatcher))
			{
				if (href.equals(baseUri.toString() + "#" + k.toString()))
				{
					calendarId = k;
					break;
				}
			}

			List<TagRange> ranges = new ArrayList<>(32);
			Set<String> seenTimezones = new HashSet<>(8);

			List<ScanValue<?>> timeZones = parsedCalendar.valuesByRule.get(tzidMatcher);
			if (timeZones != null)
			{
				// Each referenced VTIMEZONE is added once, ahead of the entry itself.
				for (TagRange rd : parsedCalendar.stagesByValue.get(calendarId))
				{
					for (ScanValue k : rd.getKeys())
					{
						if (k.getRule() == tzidParamMatcher)
						{
							String tzid = StringUtils.unquote(k.toString());
							if (!seenTimezones.contains(tzid))
							{
								for (ScanValue tz : timeZones)
								{
									if (TextUtils.equals(tz.toString(), tzid))
									{
										Log2.debug("WebCal", "adding '" + tzid + "' to ranges");
										seenTimezones.add(tzid);
										ranges.addAll(parsedCalendar.stagesByValue.get(tz));
									}
								}
							}
						}
					}
				}
			}

			ranges.addAll(parsedCalendar.stagesByValue.get(calendarId));

			final RangeStream rangeStream = new RangeStream(ranges, reader);
			try
			{
				// The extracted ranges lack a calendar wrapper, so one is added around them before
				// parsing.
				rangeStream.prepend("BEGIN:VCALENDAR\r\nVERSION:2.0\r\n".getBytes());
				rangeStream.append("END:VCALENDAR\r\n".getBytes());
				// One parser is kept per instance and pointed at each new stream.
				if (icalParser == null)
				{
					icalParser = new ContentLineReader(rangeStream, "UTF-8", 29);
				}
				else
				{
					icalParser.setStream(rangeStream);
				}

				VCalendar calendar = (VCalendar) CalendarFactory.create(icalParser, 93);
				if (calendar == null)
				{
					return null;
				}
				else
				{
					// The entry's digest is stored as PRODID.
					calendar.setProdId(getResolvedUrl(href));
					return calendar;
				}
			}
			finally
			{
				rangeStream.close();
			}
		}
		catch (Exception e)
		{
			// Any failure, including an href that was never indexed, makes this return null.
			Log2.verbose("WebCal", " " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		finally
		{
			reader.close();
		}
	}


	/**
	 * Checks the feed with a HEAD request, unless one has been made less than a minute ago. If the HEAD request fails and the feed was never downloaded, the
	 * feed is fetched with a GET request instead.
	 *
	 * @return <code>true</code> if the feed is available as a calendar, <code>false</code> otherwise.
	 * @throws IOException
	 */
	@Override
	public boolean throttle() throws IOException, DavWrapperException, DavException
	{
		long currentTime = System.currentTimeMillis();

		// The window is 60000 - 1000 = 59 s. Within it the cached etag and a last-modified 1 ms
		// before the last download are reported without a request.
		if (resource.getLastDownload() > 0 && resource.getLastHead() > currentTime - (60000 - 1000))
		{
			// if the feed data was downloaded before and the last head request was less than 1 minute ago we skip the update
			resource.setServerEtag(resource.getDataFileEtag());
			resource.setServerLastModified(resource.getLastDownload() - 1);
			resource.setLastHead(currentTime);
			resource.saveToDatabase(context);
			return true;
		}
		else
		{
			// do a head-request to see if necessary
			Log2.verbose("WebCal", "running Head request");
			headRequest = new DavHead(baseUri);

			boolean result = execute(headRequest);

			// A feed downloaded before (last download 0 or later) counts as existing even when
			// HEAD fails or reports another content type.
			boolean resourceExists = (result && "text/calendar".equalsIgnoreCase(new ContentType(headRequest.getContentType()).mimeType))
					|| resource.getLastDownload() >= 0;

			if (resourceExists)
			{
				Log2.info("WebCal", "content-type " + headRequest.getContentType());
				Log2.info("WebCal", "etag " + headRequest.getEtag());

				final String etag = headRequest.getEtag();
				if (!"---no etag returned on HEAD---".equals(etag))
				{
					// consider eTag if it is not the dummy value
					resource.setServerEtag(etag);
				}

				final long lastModified = headRequest.getLastModified();
				// The long literal keeps the product exact: 86,400,000 × 100 = 8,640,000,000 ms,
				// which would overflow int.
				final long HUNDRED_DAYS_MS = 86400000L * 100L;
				if (lastModified > currentTime - HUNDRED_DAYS_MS)
				{
					// only look at last modified date if it's less than 100 days ago.
					Log2.verbose("WebCal", "last modification: " + lastModified);
					resource.setServerLastModified(lastModified);
				}
				// The same HEAD is repeated after 1.1 s. A changed Last-Modified means the server
				// reports the current time, so last-modified is discarded as -1.
				if ((etag == null || "---no etag returned on HEAD---".equals(etag)) && lastModified > currentTime - 60000)
				{
					// no etag given and last modified less than 60 seconds ago, check again
					Log2.info("WebCal", "last-modified just changed, checking again");
					try
					{
						// wait 1.1 seconds
						Thread.sleep(1100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					if (execute(headRequest))
					{
						if (lastModified != headRequest.getLastModified())
						{
							Log2.verbose("WebCal", "ignoring last-modified, look like it's always the current time");
							resource.setServerLastModified(-1L);
						}
					}
				}

				// The HEAD time is only recorded once a download exists, so the 59 s shortcut
				// never applies to a feed that was never fetched.
				if (resource.getLastDownload() > 0)
				{
					resource.setLastHead(currentTime);
					resource.saveToDatabase(context);
				}

				// This uses "> 0", unlike resourceExists, so a last download of exactly 0 does not
				// count here.
				return (result && "text/calendar".equalsIgnoreCase(new ContentType(headRequest.getContentType()).mimeType))
						|| resource.getLastDownload() > 0;
			}
			else
			{
				Log2.info("WebCal", "HEAD request failed, retrying GET request");
				InputStreamReader reader = null;
				try
				{
					reader = new InputStreamReader(openStream());
					char[] buffer = new char[1024];
					char[] largeBuffer = new char[1024 * 32];
					int len = reader.read(buffer);
					// The rest is read only so that the stream writes the whole feed to the cache
					// file.
					while (reader.read(largeBuffer) > 0)
					{
						// read all to update the cached file
					}
					if (len > 0)
					{
						// Locale.ENGLISH keeps upper-casing independent of the device locale.
						return new String(buffer, 0, len).toUpperCase(Locale.ENGLISH).startsWith("BEGIN:VCALENDAR");
					}
				}
				catch (Exception e)
				{
					Log2.error("WebCal", "could not fetch data", e);
				}
				finally
				{
					if (reader != null)
					{
						reader.close();
					}
				}
			}
			// Reached when the GET path fails or reads nothing; resourceExists is false here.
			return resourceExists;
		}
	}


	/**
	 * Resets the sync state.
	 */
	@Override
	public void fakeSyncCollection()
	{
		seenUids.clear();
		removedUids.clear();
		indexedUids.clear();
		// Read back through isUsingSyncToken. The next syncCollection clears it again.
		fullSyncRequested = true;
		incrementalAllowed = false;
	}


	@Override
	public AbstractCalendarResource fetchCalendarResource()
	{
		// fetch calendar info so we can check the contents and apply the correct display name
		if (headRequest == null)
		{
			// execute the head request now in order to get information we might need
			try
			{
				throttle();
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (DavWrapperException | DavException e)
			{
				e.printStackTrace();
			}
		}

		InputStreamReader reader = null;
		String title = null;
		try
		{
			reader = new InputStreamReader(openStream());
			char[] buffer = new char[1024];
			char[] largeBuffer = new char[8192];
			int len = reader.read(buffer);
			int readCount = len;
			int chunkLength;
			// Reading to the end completes the cache file. readCount counts chars, not bytes.
			while ((chunkLength = reader.read(largeBuffer)) > 0)
			{
				// read all to update the cached file
				readCount += chunkLength;
			}
			Log2.info("WebCal", "calendar size " + readCount + " bytes");
			if (len > 0)
			{
				// Name, color and TTL are only searched in the first read, at most 1024 chars.
				final String icsPrefix = new String(buffer, 0, len);
				Matcher m = calendarNamePattern.matcher(icsPrefix);
				if (m.find())
				{
					title = m.group(1);
					resource.setDisplayName(title);
				}
				else
				{
					Log2.info("WebCal", "no name found");
				}
				m = calendarColorPattern.matcher(icsPrefix);

				if (m.find())
				{
					Integer color = parseColor(m.group(1));
					if (color != null)
					{
						resource.setColor(color);
					}
				}
				else
				{
					Log2.info("WebCal", "no color found");
				}
				long refreshRate;
				m = ttlPattern.matcher(icsPrefix);
				if (m.find())
				{
					ICalDuration d = new ICalDuration();
					d.parse(m.group(1), true);
					// The TTL is floored at 30 minutes: PT10M gives 1,800,000 ms, P1D gives
					// 86,400,000 ms.
					refreshRate = Math.max(d.toMillis(), 30 * 60 * 1000);
					Log2.info("WebCal", "set max update interval based on TTL to " + d.toMillis() + " ms");
				}
				else
				{
					// number of updates per day, based on the feed size, at least one and at most 96
					int truncatedAppropriateEntries = Math.max(1, Math.min(1024 * 1024 / readCount, 96));

					// 86,400,000 fits in an int, so no overflow.
					refreshRate = 24 * 60 * 60 * 1000 / truncatedAppropriateEntries;

					Log2.info("WebCal", "not TTL found, set max update interval to " + (24 * 60 * 60 / truncatedAppropriateEntries) + " s");
				}
				resource.setRefreshRate(refreshRate);

			}
		}
		catch (Exception e)
		{
			Log2.error("WebCal", "error while reading calendar", e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
		}

		// Fallback name: the HEAD file name, else the last path segment, without ".ics" and with
		// "_" as spaces. E.g. "/feeds/my_holidays.ics" gives "my holidays"; an empty result falls
		// back to the whole path.
		if (title == null && headRequest != null)
		{
			String fileName = headRequest.getFilename();
			if (fileName == null)
			{
				String path = baseUri.getPath();
				int fileNamePos = path.lastIndexOf('/');
				fileName = path.substring(fileNamePos + 1);
			}
			if (fileName.endsWith(".ics"))
			{
				fileName = fileName.substring(0, fileName.length() - 4);
			}
			if (fileName.length() > 0)
			{
				resource.setDisplayName(fileName.replace("_", " "));
			}
			else
			{
				resource.setDisplayName(baseUri.getPath());
			}
		}

		return resource;
	}


	@Override
	public Iterator<String> getUpdatedUrls()
	{
		return indexedUids.iterator();
	}


	@Override
	public Iterator<String> getChangedUrls()
	{
		return seenUids.iterator();
	}


	@Override
	public Iterator<String> getRemovedUrls()
	{
		return removedUids.iterator();
	}


	@Override
	public boolean isDummyEtagUsed()
	{
		return sourceChanged;
	}


	@Override
	public boolean isUsingSyncToken()
	{
		return fullSyncRequested;
	}


	@Override
	public boolean isCalendarQueryUsed()
	{
		return incrementalAllowed;
	}

	/**
	 * An {@link InputStream} that writes all input to an {@link OutputStream}, replacing carriage returns by line feeds.
	 */
	private static class TeeInputStream extends InputStream
	{
		private final InputStream in;
		private final OutputStream out;


		public TeeInputStream(InputStream in, OutputStream out)
		{
			this.in = in;
			this.out = out;
		}


		@Override
		public void close() throws IOException
		{
			// Closing also closes the output, which finishes the cache file.
			in.close();
			out.close();
		}


		@Override
		public int read() throws IOException
		{
			int c = in.read();
			if (c == '\r')
			{
				// CRLF becomes "\n\n"; the same byte goes to both the caller and the output.
				c = '\n';
			}
			// End of stream (-1) is returned but not written.
			if (c >= 0)
			{
				out.write(c);
			}
			return c;
		}


		@Override
		public int read(byte[] buffer) throws IOException
		{
			return read(buffer, 0, buffer.length);
		}


		@Override
		public int read(byte[] buffer, int start, int count) throws IOException
		{
			int c = in.read(buffer, start, count);
			// Only bytes actually read are converted and copied; 0 or -1 writes nothing.
			if (c > 0)
			{
				for (int i = 0; i < c; ++i)
				{
					int p = i + start;
					if (buffer[p] == '\r')
					{
						buffer[p] = '\n';
					}
				}
				out.write(buffer, start, c);
			}
			return c;
		}
	}
}

/*
 * Holds one webcal subscription: its source URI, the path of its cached data file under the app
 * cache "webcals" directory, download and validation timestamps, and properties reported over DAV.
 * Instances come from loadByUri (a stored row, or a new resource whose file name is derived from
 * the URI), from fromResponse (a parsed multistatus merged with any stored row), or from a parcel.
 * saveToDatabase writes the row back. isStale and getSyncToken rank freshness evidence in the same
 * order: server ETag, then server Last-Modified, then an explicit expiry or last download plus
 * refresh rate.
 */
package org.dmfs.webcal;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.dmfs.norvavo.icalendar.ICalDuration;

import app.sync.caldav.model.DavMultistatus;
import app.sync.caldav.model.DavProperty;
import app.sync.caldav.model.ResourceTypeProperty;
import app.sync.caldav.model.HrefProperty;
import app.sync.caldav.model.SupportedComponentsProperty;
import app.sync.caldav.model.TextProperty;
import app.client.xml.AttributeName;
import app.sync.log.Log2;
import app.calendar.entity.CalendarCapabilities;

import java.io.File;
import java.text.ParseException;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dav.resources.Principal;

public class WebCalResource extends AbstractCalendarResource implements Parcelable {
    /**
     * loadFromCursor reads columns by position, so this order must stay in step with it: index 8
     * is account_name, 9 is account_type and 10 is managed.
     */
    private final static String PROJECTION[] = {
            "uri", "data_file", "display_name", "data_file_etag", "last_download", "last_head", "expiry_time", "refresh_rate", "account_name", "account_type",
            "managed" };

    /**
     * Parcel round trips depend on readFromParcel reading fields in exactly the order
     * writeToParcel writes them.
     */
    public final static Parcelable.Creator<WebCalResource> CREATOR = new WebCalResourceCreator();
    /**
     * -1 means unknown, and only values above zero are consulted. It is set only through
     * setServerLastModified and is neither written to the database nor to a parcel.
     */
    private long serverLastModified = -1;
    private long lastDownload = -1;
    private long lastHead = -1;
    /**
     * Absolute expiry in milliseconds; zero or less makes effectiveExpiry and isStale fall back to
     * lastDownload + refreshRate.
     */
    private long expiryTime = -1;
    private Account account;
    /**
     * Becomes true when parseProperties accepts a subscription resource type, or when a stored row
     * or parcel carries the flag.
     */
    private boolean managed = false;

    private String dataFile;
    private String displayName;
    private String dataFileEtag;
    /**
     * Default refresh interval: 60 * 60000 = 3,600,000 ms, one hour.
     */
    private long refreshRate = 60L * 60000;
    /**
     * Set only from a DAV calendar-color or setColor; not stored in the database or a parcel.
     */
    private Integer color = null;
    /**
     * Null or empty means every component type is supported (see supportsComponent).
     */
    private EnumSet<ComponentType> componentTypes = null;
    private Uri uri;
    private String serverEtag;


    /**
     * Leaves every field at its default, so uri and dataFile stay null until something such as
     * readFromParcel fills them.
     */
    WebCalResource() {
    }


    /**
     * Builds a resource for a URI with no stored row. The data file name replaces each ':', '/'
     * and '?' in the URI with '_', so "a:b/c?d" becomes "a_b_c_d".
     */
    private WebCalResource(Context context, Uri uri) {
        this.uri = uri;

        File cacheDir = context.getCacheDir();
        File wecalDir = new File(cacheDir, "webcals");
        // Creates the cache subdirectory on first use so the data file path points into an
        // existing directory.
        if (!wecalDir.exists()) {
            wecalDir.mkdirs();
        }

        Pattern p = Pattern.compile("[:/?]");
        Matcher matcher = p.matcher(this.uri.toString());
        dataFile = new File(wecalDir, matcher.replaceAll("_")).getAbsolutePath();
    }


    private WebCalResource(Context context, DavMultistatus dm) {

        // Must run first: it sets uri and throws IllegalArgumentException for a missing or
        // unaccepted resource type.
        parseProperties(dm);

        // An accepted resource type without a usable calendarserver source href leaves uri null.
        if (uri == null) {
            throw new IllegalArgumentException("No webcal url found in response.");
        }

        File cacheDir = context.getCacheDir();
        File wecalDir = new File(cacheDir, "webcals");
        if (!wecalDir.exists()) {
            wecalDir.mkdirs();
        }

        // Only ':' and '/' are replaced here, so "a:b/c?d" becomes "a_b_c?d".
        Pattern p = Pattern.compile("[:/]");
        Matcher matcher = p.matcher(uri.toString());
        dataFile = new File(wecalDir, matcher.replaceAll("_")).getAbsolutePath();
    }


    /**
     * dataFile comes from the stored row, so only the directory is ensured here and no file name
     * is derived.
     */
    private WebCalResource(Context context, Cursor cursor) {
        File cacheDir = context.getCacheDir();
        File wecalDir = new File(cacheDir, "webcals");
        if (!wecalDir.exists()) {
            wecalDir.mkdirs();
        }

        loadFromCursor(cursor);
    }


    /**
     * Uses an explicit expiryTime if positive, else lastDownload + refreshRate, else -1. Example:
     * expiryTime 0, lastDownload 1,000,000, refreshRate 3,600,000 gives 4,600,000.
     */
    private long effectiveExpiry() {
        long effectiveExpiry = expiryTime;
        if (effectiveExpiry <= 0) {
            if (lastDownload > 0) {
                effectiveExpiry = lastDownload + refreshRate;
            }
            else {
                effectiveExpiry = -1;
            }
        }

        return effectiveExpiry;
    }


    /**
     * Exactly one matching row is required. No row, or more than one, yields a new resource for
     * the URI with default timestamps.
     */
    public static WebCalResource loadByUri(Context context, Uri uri) {
        WebCalDatabaseHelper dbHelper = new WebCalDatabaseHelper(context);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("webcals", PROJECTION, "uri =?", new String[] { uri.toString() }, null, null, null);

        try {
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                // The constructor copies the row before the finally block closes the cursor and
                // the database.
                return new WebCalResource(context, cursor);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return new WebCalResource(context, uri);
    }


    /**
     * Merges response and stored state: a non-empty DAV display name and the response's refresh
     * rate win, while loadFromCursor replaces uri, dataFile, ETag, timestamps, managed and account
     * (only if the row has both account columns). color and componentTypes are not touched by
     * loadFromCursor, so they keep the response values.
     */
    public static WebCalResource fromResponse(Context context, DavMultistatus dm) {
        WebCalResource result = new WebCalResource(context, dm);
        WebCalDatabaseHelper dbHelper = new WebCalDatabaseHelper(context);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("webcals", PROJECTION, "uri =?", new String[] { result.uri.toString() }, null, null, null);

        try {
            if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                // Saved before loadFromCursor overwrites them.
                String displayName = result.displayName;
                long refreshRate = result.refreshRate;
                result.loadFromCursor(cursor);

                if (!TextUtils.isEmpty(displayName)) {
                    result.displayName = displayName;
                }
                // Always taken from the response, so a response without a refresh rate resets a
                // stored rate to the one-hour default.
                result.refreshRate = refreshRate;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return result;
    }


    /**
     * Column indexes follow PROJECTION. The account is replaced only when both name and type are
     * non-null; otherwise any earlier account stays.
     */
    private void loadFromCursor(Cursor cursor) {
        uri = Uri.parse(cursor.getString(0));
        dataFile = cursor.getString(1);
        displayName = cursor.getString(2);
        dataFileEtag = cursor.getString(3);
        lastDownload = cursor.getLong(4);
        lastHead = cursor.getLong(5);
        expiryTime = cursor.getLong(6);
        refreshRate = cursor.getLong(7);
        managed = cursor.getInt(10) != 0;

        String accout = cursor.getString(8);
        String type = cursor.getString(9);
        if (accout != null && type != null) {
            account = new Account(accout, type);
        }
    }


    /**
     * Accepts DAV::collection on its own, or ":collection" together with the calendarserver
     * subscribed type (&& binds tighter than ||). Anything else throws IllegalArgumentException.
     */
    private void parseProperties(DavMultistatus dm) {
        // accept a <resourcetype> with a DAV collection, or with :collection together with :subscribed
        HrefProperty source = null;

        ResourceTypeProperty resourceType = (ResourceTypeProperty) dm.getProperty("resourcetype");
        if (resourceType != null
                && (resourceType.hasType("DAV::collection") || resourceType.hasType(":collection") && resourceType.hasType("http://calendarserver.org/ns/:subscribed"))) {
            DavProperty davProperty = dm.getProperty("source", "http://calendarserver.org/ns/");

            if (davProperty instanceof HrefProperty) {
                source = (HrefProperty) davProperty;

                List<String> hrefs = source.getHrefs();
                if (hrefs != null && hrefs.size() > 0) {
                    String urlString = hrefs.get(0);
                    uri = Uri.parse(urlString.startsWith("webcal") ? "http" + urlString.substring(6) : urlString);
                    Log2.info("WebCalResource", "got subscription uri " + uri);
                }
            }

            davProperty = dm.getProperty("refreshrate", "http://apple.com/ns/ical/");
            if (davProperty instanceof TextProperty) {
                String refreshRateString = ((TextProperty) davProperty).getText();
                if (refreshRateString != null) {
                    try {
                        ICalDuration duration = new ICalDuration();
                        duration.parse(refreshRateString);
                        // Only a positive duration replaces refreshRate. A non-positive or
                        // unparsable one leaves the earlier value, by default one hour.
                        if (duration.sign > 0) {

                            refreshRate = duration.toMillis();
                            Log2.info("WebCalResource", "storing refresh rate  " + refreshRateString);
                        }
                        else {
                            Log2.info("WebCalResource", "ignoring negative refresh reate " + refreshRateString);
                        }
                    }
                    catch (ParseException e) {
                        Log2.info("WebCalResource", "could not parse duration " + refreshRateString);
                    }
                }
            }

            davProperty = dm.getProperty("displayname");
            if (davProperty instanceof TextProperty) {
                displayName = ((TextProperty) davProperty).getText();
            }
            // Fallback name is the last path segment after dropping one trailing slash:
            // "/cals/work/" becomes "/cals/work", then "work".
            if (TextUtils.isEmpty(displayName) && uri != null) {
                String path = uri.getPath();
                int last = path.length() + (path.endsWith("/") ? -1 : 0);
                path = path.substring(0, last);

                int sep = path.lastIndexOf("/");
                displayName = path.substring(sep + 1);
            }

            davProperty = dm.getProperty("calendar-color", "http://apple.com/ns/ical/");
            if (davProperty instanceof TextProperty) {
                color = parseColor(((TextProperty) davProperty).getText());
            }

            // Each name is tried as is, then upper-cased with Locale.ENGLISH so the result does
            // not depend on the default locale. Unknown names are logged and skipped, so if none
            // match the empty set still means all types are supported.
            davProperty = dm.getProperty(SupportedComponentsProperty.propertyName(), "urn:ietf:params:xml:ns:caldav");
            if (davProperty instanceof SupportedComponentsProperty) {
                componentTypes = EnumSet.noneOf(ComponentType.class);
                for (String type : ((SupportedComponentsProperty) davProperty).values()) {
                    try {
                        componentTypes.add(ComponentType.valueOf(type));
                    }
                    catch (IllegalArgumentException e) {
                        try {
                            componentTypes.add(ComponentType.valueOf(type.toUpperCase(Locale.ENGLISH)));
                        }
                        catch (IllegalArgumentException e2) {
                            Log2.warn("WebCalResource", "unknown component type " + type);
                        }
                    }
                }
            }

            // Marks the name and colour as server provided, which makes hasFixedProperties return
            // false.
            managed = true;
        }
        else {
            if (resourceType != null) {
                throw new IllegalArgumentException("not a valid subscription resource type in: " + TextUtils.join(" ", resourceType.getTypes()));
            }
            else {
                throw new IllegalArgumentException("no resource types have been reported");
            }
        }
    }


    /**
     * Returns an opaque ARGB int or null. "#ff0000" (six digits) gives 0xffff0000. Longer input is
     * read as RRGGBBAA: "#11223344" shifts right 8 to 0x112233, giving 0xff112233, so alpha is
     * always forced opaque. Unparsable text is logged and returns null.
     */
    private Integer parseColor(String text) {
        if (text == null) {
            return null;
        }

        if (text.startsWith("#")) {
            text = text.substring(1);
        }

        try {
            // Parsed as long so eight hex digits above 0x7fffffff do not overflow before the int
            // cast.
            long foo = Long.parseLong(text, 16);

            int color = (int) foo;
            if (text.length() > 6) {
                return 0xff000000 | (color >> 8) & 0xffffff;
            }
            else {
                return 0xff000000 | color;
            }
        }
        catch (NumberFormatException e) {
            Log2.error("WebCalResource", "error in color " + text);

            return null;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public CalendarCapabilities getDefaultSettings() {
        return new CalendarCapabilities(null);
    }


    public String getDataFileEtag() {
        return dataFileEtag;
    }


    long getLastDownload() {
        return lastDownload;
    }


    long getLastHead() {
        return lastHead;
    }


    /**
     * Example with no ETag or Last-Modified, lastDownload 1000, refreshRate 3,600,000 and no
     * expiry: the effective expiry is 3,601,000, so the token is "1000" before that moment and
     * "3601000" afterwards. If nothing was ever downloaded, the token is "-1".
     */
    @Override
    public String getSyncToken() {
        long expirtTime = effectiveExpiry();

        if (serverEtag != null) {
            return serverEtag;
        }
        else if (serverLastModified > 0) {
            return Long.toString(serverLastModified);
        }
        else {
            return Long.toString(expirtTime > System.currentTimeMillis() ? lastDownload : expirtTime);
        }
    }


    public boolean isManaged() {
        return managed;
    }


    /**
     * Returns whether the name and colour of this subscription are fixed, i.e. not taken from a server, which is the case for a
     * subscription that no CalDAV server manages.
     */
    public boolean hasFixedProperties() {
        return !managed;
    }


    @Override
    public String getDisplayName() {
        return displayName;
    }


    public void setAccount(Account account) {
        this.account = account;
    }


    /**
     * Reads fields in writeToParcel's order. The account is set only when both strings are
     * present; serverLastModified, color and componentTypes keep their defaults.
     */
    public void readFromParcel(Parcel in) {
        uri = in.readParcelable(WebCalResource.class.getClassLoader());
        dataFile = in.readString();
        displayName = in.readString();
        serverEtag = in.readString();
        dataFileEtag = in.readString();
        lastDownload = in.readLong();
        lastHead = in.readLong();
        expiryTime = in.readLong();
        refreshRate = in.readLong();
        managed = in.readInt() != 0;
        String accountName = in.readString();
        String accountType = in.readString();
        if (accountName != null && accountType != null) {
            this.account = new Account(accountName, accountType);
        }
    }


    @Override
    public Uri getUri() {
        return uri;
    }


    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    @Override
    public boolean supportsComponent(ComponentType component) {
        // A null or empty set counts as supporting every component type.
        return componentTypes == null || componentTypes.size() == 0 || componentTypes.contains(component);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract that readFromParcel follows.
        dest.writeParcelable(uri, flags);
        dest.writeString(dataFile);
        dest.writeString(displayName);
        dest.writeString(serverEtag);
        dest.writeString(dataFileEtag);
        dest.writeLong(lastDownload);
        dest.writeLong(lastHead);
        dest.writeLong(expiryTime);
        dest.writeLong(refreshRate);
        dest.writeInt(managed ? 1 : 0);
        dest.writeString(account != null ? account.name : null);
        dest.writeString(account != null ? account.type : null);
    }


    @Override
    public boolean supportsReport(AttributeName attribute) {
        // No DAV report is supported.
        return false;
    }


    public Principal getOwner() {
        // No owner principal is exposed.
        return null;
    }



    @Override
    public Integer getColor() {
        return color;
    }


    /**
     * Writes one row with CONFLICT_REPLACE, so on a constraint conflict SQLite deletes the old row
     * and inserts this one. Columns not put, such as the account columns when account is null, get
     * their column defaults. serverEtag, serverLastModified, color and componentTypes are not
     * stored. uri must be non-null.
     */
    public void saveToDatabase(Context context) {
        WebCalDatabaseHelper dbHelper = new WebCalDatabaseHelper(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uri", uri.toString());
        if (account != null) {
            values.put("account_name", account.name);
            values.put("account_type", account.type);
        }
        values.put("data_file", dataFile);
        values.put("display_name", displayName);
        values.put("data_file_etag", dataFileEtag);
        values.put("last_download", lastDownload);
        values.put("last_head", lastHead);
        values.put("expiry_time", expiryTime);
        values.put("refresh_rate", refreshRate);
        values.put("managed", managed ? 1 : 0);
        db.insertWithOnConflict("webcals", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        db.close();
    }


    void setDataFileEtag(String etag) {
        // While this equals serverEtag, isStale reports the data file as current.
        dataFileEtag = etag;
    }


    @Override
    public boolean hasComponent(ComponentType component) {
        // True only when exactly one component type was reported and it is the given one; with a
        // one-element set supportsComponent reduces to contains.
        return componentTypes != null && componentTypes.size() == 1 && supportsComponent(component);
    }


    void setLastDownload(long timestamp) {
        this.lastDownload = timestamp;
    }


    @Override
    public void setColor(int color) {
        this.color = color;
    }


    void setServerEtag(String etag) {
        // A non-null ETag takes precedence over every other freshness signal in isStale and
        // getSyncToken.
        this.serverEtag = etag;
    }


    void setExpiryTime(long time) {
        this.expiryTime = time;
    }


    void setLastHead(long lastHead) {
        this.lastHead = lastHead;
    }


    void setServerLastModified(long lastModified) {
        // Consulted only while serverEtag is null.
        this.serverLastModified = lastModified;
    }


    public void setRefreshRate(long refreshRate) {
        this.refreshRate = refreshRate;
    }


    /**
     * A missing data file is always stale. Otherwise: an ETag mismatch, then Last-Modified after
     * lastDownload, then expiryTime in the past, then lastDownload + refreshRate in the past.
     * Example: with the file present, no other data and lastDownload -1, -1 + 3,600,000 is in the
     * past, so the file is stale.
     */
    boolean isStale() {
        File dataFile = getDataFile();
        if (!dataFile.isFile()) {
            return true;
        }

        if (serverEtag != null) {
            return !serverEtag.equals(dataFileEtag);
        }
        else if (serverLastModified > 0) {
            return serverLastModified > lastDownload;
        }
        else if (expiryTime > 0) {
            return expiryTime < System.currentTimeMillis();
        }
        else {
            return lastDownload + refreshRate < System.currentTimeMillis();
        }
    }


    File getDataFile() {
        return new File(dataFile);
    }

}

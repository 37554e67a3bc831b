package calendar.sync;

import android.text.TextUtils;

import caldav.CalDavSync;

import app.calendar.entity.CalendarResourceHolder;

import app.visit.CancelFlag;
import app.visit.EntityContainer;
import app.visit.VisitException;

import h.a.x.entity.Item;
import h.a.x.entity.event.LabeledItem;
import h.a.x.entity.event.ActiveItem;
import h.a.x.entity.event.ParentItem;

import app.sync.log.Log2;

import norvavo.parser.CalendarFactory;
import norvavo.parser.MimeComponent;

import java.io.IOException;
import java.io.InvalidClassException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.conn.ConnectTimeoutException;
import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.dmfs.norvavo.icalendar.CalendarAssets;
import org.dmfs.norvavo.icalendar.VCalendar;
import org.dmfs.norvavo.icalendar.VEvent;
import org.dmfs.norvavo.icalendar.VTimezone;
import org.dmfs.norvavo.icalendar.VTodo;

/**
 * Adapter that loads and writes a VCALENDAR.
 */
public class VCalendarAdapter implements ParentItem, EntityContainer
{
    /**
     * Runs once at class load, so it precedes every CalendarFactory.create call made by this
     * class.
     */
    static
    {
        VCalendar.register();
    }

    /**
     * An empty list makes getEntities and getChildren call loadCalendar. Once calendar data is
     * set, loadCalendar does nothing, so an empty list causes no repeated fetches.
     */
    private ArrayList<CalendarEntry> entries = new ArrayList<CalendarEntry>();

    /**
     * a flag telling if the entry has been deleted
     */
    private boolean pendingRemoval;

    /**
     * a flag telling if the entry has been modified
     */
    private boolean dirty;


    /**
     * The last non-expired entry seen. Its uid becomes the calendar uid, and its modified flag
     * decides whether expired entries get their recurrence ids fixed.
     */
    private CalendarEntry currentEntry;

    /**
     * resource state of the calendar
     */
    private int state;

    /**
     * Set by attach. After a successful create or update, run writes this calendar's URL and new
     * etag into it.
     */
    private ParentItem sourceAdapter = null;

    /**
     * Null until fetched or created. isValid releases it once everything is committed.
     */
    private VCalendar calendar;
    /**
     * Given to every entry. It is empty until read from loaded data or generated on the first
     * upload.
     */
    private String uid = "";

    private String calendarUrl = null;
    private String etag = null;
    private final CalDavSync remote;

    /**
     * Constructor for an existing remote resource.
     */
    public VCalendarAdapter(CalDavSync source, String url, String etag, int state)
    {
        this.calendar = null;
        this.calendarUrl = url;
        this.etag = etag;
        remote = source;
        this.state = state;
    }

    protected boolean isCompatible(Item remote)
    {
        return remote instanceof ParentItem;
    }

    public VCalendarAdapter(Item remote, CalDavSync source) throws Exception
    {
        // Items that are not ParentItem are rejected before any field is set.
        if (isCompatible(remote))
        {
            calendarUrl = (((ParentItem) remote).describe());
            this.remote = source;
            if (calendar == null)
            {
                this.calendar = (VCalendar) CalendarFactory.create("VCALENDAR", 29);
                dirty = true;
            }
            // State 6 is set before attach. As a result, attach's getEntities call skips
            // loadCalendar, and no remote fetch happens for a calendar built this way.
            state = 6;
            attach(remote);
        } else
        {
            throw new IOException("incompatible syncClass");
        }
    }

    @Override
    public Item[] getEntities() throws Exception
    {
        // Load errors propagate here, unlike in getChildren.
        if (entries.size() == 0)
        {
            loadCalendar();
        }
        return entries.toArray(new Item[entries.size()]);
    }

    @Override
    public Set<Item> getChildren() throws Exception
    {
        if (entries.size() == 0)
        {
            // Unless strict mode is on, a load failure is only printed. The call then returns
            // whatever entries exist, possibly none.
            try
            {
                loadCalendar();
            } catch (Exception e)
            {
                // errors are only passed on in strict mode
                if (CalDavSyncAdapter.reportBrokenEvents)
                {
                    throw e;
                }
                e.printStackTrace();
            }
        }
        // Returns a new set on each call, so adding to or removing from it leaves entries
        // unchanged.
        return new HashSet<Item>(entries);
    }

    @Override
    public String key()
    {
        return this.etag;
    }

    @Override
    public String findValue(String key)
    {
        return null;
    }

    @Override
    public void writeEntry(String key, String value)
    {
        // nothing
    }

    @Override
    public void addEntities(List<Item> entities)
    {
        //nothing to do so far
    }

    @Override
    public boolean hasFlag(int type)
    {
        // True only for 0 and 1. For example, 3 & 1 gives 1, which is not 3, so the result is
        // false.
        return (type & 1) == type;
    }

    @Override
    public boolean run(CancelFlag flag) throws Exception
    {
        CalendarEntry entry;


        // After deletion (state 4), and for adapters created at state 4, run does nothing and
        // reports no change.
        if (state == 4)
        {
            return false;
        }
        if (pendingRemoval)
        {
            Log2.debug("org.dmfs.icalendaradapter.VCalendarAdapter", "removing VCalendar " + calendarUrl);
            // A pending removal deletes the resource and returns true without running any entry.
            remote.deleteResource(calendarUrl);
            pendingRemoval = false;
            dirty = false;
            state = 4;
            return true;
        }

        // Holds one VTIMEZONE per distinct tzid used by the entries, so the committed calendar
        // embeds each zone once.
        Map<String, MimeComponent> timeZoneMap = new HashMap<String, MimeComponent>();

        Iterator<CalendarEntry> iter = entries.iterator();
        while (iter.hasNext())
        {
            entry = iter.next();
            String tzid = entry.getTzid();
            MimeComponent vTimeZone = null;
            // The asset is loaded only for a non-empty tzid that is not yet in the map. If the
            // load fails, the tzid is never stored, so each later entry with it warns again. An
            // empty tzid also reaches the else branch and is warned about; only the UTC ids are
            // silent.
            if (!TextUtils.isEmpty(tzid) && !timeZoneMap.containsKey(tzid) && (vTimeZone = CalendarAssets.loadCalendar(tzid)) != null)
            {
                timeZoneMap.put(tzid, vTimeZone);
            } else if (tzid != null && !timeZoneMap.containsKey(tzid))
            {
                // failed to load Calendar asset
                // don't bother for UTC/Etc/UTC
                if (!"Etc/UTC".equalsIgnoreCase(tzid) && !"UTC".equals(tzid))
                {
                    Log2.warn("org.dmfs.icalendaradapter.VCalendarAdapter", "could not find definition for time zone: " + tzid + " in " + calendarUrl);
                }
            }
            // Every entry runs, even after an earlier one reported a change. The OR keeps dirty
            // true once any entry changed.
            dirty |= entry.run(flag);
            entry.resetState();
        }
        if (dirty)
        {
            Log2.debug("org.dmfs.icalendaradapter.VCalendarAdapter", "commiting VCalendar " + calendarUrl);

            // first remove all timezones
            if (calendar.getComponentsByClass(VTimezone.class) != null)
            {
                for (Iterator<MimeComponent> it2 = calendar.getComponentsByClass(VTimezone.class).iterator(); it2.hasNext(); )
                {
                    calendar.removeComponent(it2.next());
                }
            }
            // add all TimeZones that have been used
            for (Iterator<MimeComponent> tzIter = timeZoneMap.values().iterator(); tzIter.hasNext(); )
            {
                MimeComponent tz = tzIter.next();

                // Only zones used by the current entries are inserted, after all old VTIMEZONE
                // components were removed. Zones no longer referenced therefore disappear, and
                // none appear twice.
                calendar.insertComponent(tz);
            }
            // at least one entry has been changed, so the calendar has to be committed
            if (TextUtils.isEmpty(calendarUrl))
            {
                // No URL means a new resource. Up to 5 attempts are made, and each one generates a
                // fresh uid and URL, so a retry uploads under a different name.
                boolean done = false;
                int retries = 5;
                do
                {
                    uid = UUID.randomUUID().toString() + "." + System.currentTimeMillis();
                    for (Iterator<CalendarEntry> iter2 = entries.iterator(); iter2.hasNext(); )
                    {
                        // Entries get the new uid before the calendar is sent, so the uploaded
                        // data carries it.
                        iter2.next().setUid(uid);
                    }

                    calendarUrl = remote.toSafeUrl(uid + ".ics");
                    Log2.debug("org.dmfs.icalendaradapter.VCalendarAdapter", "uploading event " + calendarUrl);
                    try
                    {
                        // The cancel flag is cast to CalendarResourceHolder. The URL and etag
                        // returned by the server replace the ones computed here.
                        CalDavSync.UploadResult res = this.remote.createEvent((CalendarResourceHolder) flag, calendarUrl, this.calendar);
                        this.calendarUrl = res.url;
                        etag = res.etag;

                        done = true;
                    } catch (ConnectTimeoutException e)
                    {
                        // Network and SSL failures are retried, and the original exception is
                        // rethrown after the fifth failed attempt. Starting at 5, the fifth
                        // failure brings retries to 0.
                        if (--retries <= 0)
                        {
                            throw e;
                        }
                    } catch (UnknownHostException e)
                    {
                        if (--retries <= 0)
                        {
                            throw e;
                        }
                    } catch (SocketTimeoutException e)
                    {
                        if (--retries <= 0)
                        {
                            throw e;
                        }
                    } catch (SocketException e)
                    {
                        if (--retries <= 0)
                        {
                            throw e;
                        }
                    } catch (SSLProtocolException e)
                    {
                        if (--retries <= 0)
                        {
                            throw e;
                        }
                    } catch (SSLException e)
                    {
                        if (--retries <= 0)
                        {
                            throw e;
                        }
                    } catch (Exception e)
                    {
                        // Other failures are logged with the remaining count. When the attempts
                        // run out, they are wrapped in an IOException.
                        retries--;
                        Log2.debug("org.dmfs.icalendaradapter.VCalendarAdapter",
                                "error uploading new icalendar file, remaining tries: " + retries);
                        e.printStackTrace();
                        if (retries <= 0)
                            throw (IOException) new IOException("could not upload event").initCause(e);
                    }
                } while (!done);

                state = 1;
                Log2.debug("org.dmfs.icalendaradapter.VCalendarAdapter", "ETAG: " + etag);

                // The source gets the generated uid as its label, then the URL and etag as an
                // entry. The cast assumes it also implements EntityContainer.
                if (sourceAdapter != null)
                {
                    if (sourceAdapter instanceof ParentItem)
                    {
                        sourceAdapter.setLabel(uid);
                    }
                    ((EntityContainer) sourceAdapter).writeEntry(this.describe(), etag);
                }
            } else
            {
                // Existing resource: entries get the current uid, and the calendar is PUT with the
                // known etag. The returned etag replaces the known one.
                for (Iterator<CalendarEntry> iter2 = entries.iterator(); iter2.hasNext(); )
                {
                    iter2.next().setUid(uid);
                }
                Log2.debug("org.dmfs.icalendaradapter.VCalendarAdapter", "updating " + calendarUrl);
                etag = this.remote.putEvent((CalendarResourceHolder) flag, calendarUrl, etag, calendar);
                state = 1;

                if (sourceAdapter != null)
                {
                    ((EntityContainer) sourceAdapter).writeEntry(this.describe(), etag);
                }
            }
        }
        // dirty is cleared, so a second run with no new changes returns false and sends nothing.
        boolean result = dirty;
        dirty = false;
        return result;
    }

    @Override
    public int size2()
    {
        return state;
    }

    /**
     * Every event already held gets requestCommit and every todo gets markDeleted before the other
     * item's children are added as new entries.
     */
    @Override
    public void attach(Item child) throws Exception
    {
        if (!(child instanceof ParentItem))
        {
            throw new IOException("incompatible syncclass");
        }

        // Existing entries are fetched first, which may load them from the remote. This lets them
        // be marked before the new entries are appended behind them.
        Item old[] = getEntities();

        for (int i = 0; i < old.length; i++)
        {
            if (old[i] instanceof VEventAdapter)
            {
                ((VEventAdapter) old[i]).requestCommit();
            } else if (old[i] instanceof VTodoAdapter)
            {
                ((VTodoAdapter) old[i]).markDeleted();
            }
        }

        ParentItem other = (ParentItem) child;
        Set<Item> set = other.getChildren();

        for (Iterator<Item> iter = set.iterator(); iter.hasNext(); )
        {
            Item current = iter.next();
            nextEntity(current);
        }
        // Kept so that run can report the URL, etag and uid back to this item after uploading.
        sourceAdapter = other;
        dirty = true;
    }

    @Override
    public void setLabel(String label)
    {
        // nothing
    }

    @Override
    public boolean hasEntity(int type)
    {
        // True only for 0, 1, 4 and 5.
        return (type & 5) == type;
    }

    @Override
    public boolean isValid()
    {
        // State 6 counts as invalid, so a calendar built from another item stays invalid until run
        // writes it and sets state 1. Every entry must also be valid, while a calendar with no
        // entries and nothing pending is valid.
        boolean result = !pendingRemoval && !dirty && state != 6;

        for (Item entry : entries)
        {
            result &= entry.isValid();
        }

        // release the calendar data once everything has been committed
        if (result)
        {
            // Entries stay in the list, so getEntities does not fetch again after the data is
            // released.
            calendar = null;
        }
        return result;
    }

    @Override
    public boolean isRelatedTo(Item adapter) throws Exception
    {
        // The state check and matches come first. matches already confirms a ParentItem, which
        // makes the cast safe. True only for a written item with the same URL whose key equals
        // this etag.
        if (adapter.size2() == 1 && this.matches(adapter) && TextUtils.equals(this.etag, ((ParentItem) adapter).key()))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean matches(Item adapter) throws Exception
    {
        // TextUtils.equals treats two null URLs as equal, so two calendars without a URL match
        // each other.
        if (isCompatible(adapter) && TextUtils.equals(calendarUrl, adapter.describe()))
        {
            return true;
        }
        return false;
    }

    @Override
    public String describe()
    {
        return calendarUrl;
    }

    @Override
    public void removeEntity(Item entity)
    {
        if (entries.contains(entity))
        {
            if (entity instanceof VEventAdapter)
            {
                ((VEventAdapter) entity).requestCommit();
                dirty = true;
            }
            if (entity instanceof VTodoAdapter)
            {
                ((VTodoAdapter) entity).markDeleted();
                dirty = true;
            }
        }
    }

    @Override
    public Item previousEntity(Item reference) throws Exception
    {
        // Returns the first entry in list order that matches. No load is triggered, so before
        // loading this returns null.
        for (Item entity : entries)
        {
            if (entity.matches(reference))
            {
                return entity;
            }
        }
        return null;
    }

    @Override
    public String getDescription()
    {
        return calendarUrl;
    }

    @Override
    public Item nextEntity(Item another) throws Exception
    {
        CalendarEntry calendarEntry;
        // A LabeledItem is checked first, so an item that is both LabeledItem and ActiveItem
        // becomes an event.
        if (another instanceof LabeledItem)
        {
            calendarEntry = new VEventAdapter(another, calendar);
        } else if (another instanceof ActiveItem)
        {
            calendarEntry = new VTodoAdapter(another, calendar);
        } else
        {
            throw new InvalidClassException("unexpected class");
        }
        entries.add(calendarEntry);
        // A non-expired entry becomes currentEntry; an expired one is still added.
        if (!calendarEntry.isExpired())
        {
            currentEntry = calendarEntry;
        }
        calendarEntry.setUid(uid);

        dirty = true;
        return calendarEntry;
    }

    public void loadCalendar() throws Exception
    {
        // Skipped if data is already present, if the calendar was built from another item (state
        // 6), or if there is no URL.
        if (calendar == null && this.state != 6 && !TextUtils.isEmpty(calendarUrl))
        {
            calendar = remote.fetchCalendar(this.calendarUrl);
            if (calendar == null)
            {
                Log2.error("org.dmfs.icalendaradapter.VCalendarAdapter", "no calendar data returned for " + this.calendarUrl);
                throw new VisitException("no calendar data returned for " + this.calendarUrl);
            }

            if (TextUtils.isEmpty(etag))
            {
                // A missing etag falls back to the value returned by getProdId.
                etag = calendar.getProdId();
            }

            try
            {
                Set<MimeComponent> children = calendar.getComponentsByClass(VEvent.class);
                if (children != null && children.size() > 0)
                {
                    Iterator<MimeComponent> iterator = children.iterator();
                    while (iterator.hasNext())
                    {
                        MimeComponent current = iterator.next();
                        VEventAdapter event = new VEventAdapter(calendar, (VEvent) current, this.calendarUrl, etag, this.state);
                        // With several non-expired events, the last one in iteration order sets
                        // both currentEntry and uid.
                        if (!event.isExpired())
                        {
                            // only consider non expired events as currentEntry from which the uid will be read
                            currentEntry = event;
                            uid = currentEntry.uid;
                        }
                        entries.add(event);
                    }
                } else
                {
                    children = calendar.getComponentsByClass(VTodo.class);
                    if (children != null && children.size() > 0)
                    {
                        Iterator<MimeComponent> iterator = children.iterator();
                        while (iterator.hasNext())
                        {
                            MimeComponent current = iterator.next();
                            VTodoAdapter todo = new VTodoAdapter(calendar, (VTodo) current, this.calendarUrl, etag, this.state);
                            if (!todo.isExpired())
                            {
                                currentEntry = todo;
                                uid = currentEntry.uid;
                            }
                            entries.add(todo);
                        }
                    }
                }
            } catch (Exception exception)
            {
                // Entries added before a failure stay in the list; the error is rethrown with the
                // URL attached.
                throw new Exception("Could not process calendar data in " + this.calendarUrl, exception);
            }

            // Only when every entry is expired does the uid come from the first entry.
            if (currentEntry == null && entries.size() > 0)
            {
                // pick the uid from the first exception, if there is no non-expired entry
                uid = entries.get(0).uid;
                Log2.debug("org.dmfs.icalendaradapter.VCalendarAdapter", "getting uid from first exception");
            }

            if (currentEntry != null)
            {
                // adjust the recurrence ids of the exceptions if the current entry has been modified
                for (CalendarEntry entry : entries)
                {
                    // Only when the non-expired entry was modified is each expired entry's
                    // recurrence id fixed.
                    if (entry.isExpired() && currentEntry.modified)
                    {
                        ((VEventAdapter) entry).fixRecurrenceId();
                    }
                }
            }
        }
    }

    public void markRemoved()
    {
        // dirty keeps isValid false until run performs the deletion on its next call.
        pendingRemoval = true;
        dirty = true;
    }
}

/*
 * Adapts one iCalendar VEVENT inside a VCalendar to the sync framework's entity model, in both
 * directions. loadFromEvent parses the event's properties once into typed child entities in the
 * inherited properties list. attach and nextEntity instead wrap another item's children in
 * matching local types. run scans those entities for dirty flags and, if any are set, rebuilds the
 * VEVENT's managed properties from them. The flags syncState, changed, committing and prepared tie
 * these steps together: parsing happens lazily through getEntities or isExpired, and requestCommit
 * makes the next run detach the event from its calendar instead of writing it.
 */
package calendar.sync;

import android.text.TextUtils;
import android.text.format.Time;

import app.calendar.entity.FlagEntityImpl;
import app.calendar.entity.LinkedAttachment;
import app.calendar.entity.ManagedAttachment;
import app.calendar.entity.SingleTimeEntity;
import app.calendar.entity.SyncItem;
import app.calendar.entity.TimeListEntity;
import app.calendar.entity.VersionedKeyEntity;
import h.a.x.entity.Item;
import h.a.x.entity.event.LabeledItem;
import h.a.x.entity.event.MethodItem;
import h.a.x.entity.event.NamedItem;
import h.a.x.entity.event.FlaggedItem;
import h.a.x.entity.event.SummaryItem;
import h.a.x.entity.event.TimedItem;
import h.a.x.entity.event.TimestampListItem;
import h.a.x.entity.event.WeightedItem;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import app.recur.RecurRule;
import app.recur.RecurRuleException;
import app.sync.log.Log2;
import norvavo.parser.exceptions.VCardException;
import norvavo.parser.CalendarFactory;
import norvavo.parser.MimeComponent;
import norvavo.parser.VCardProperty;
import org.dmfs.norvavo.icalendar.ICalDuration;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.dmfs.norvavo.icalendar.DateTimeEntity;
import org.dmfs.norvavo.icalendar.DateTimeListEntity;
import org.dmfs.norvavo.icalendar.LargeYearTime;
import org.dmfs.norvavo.icalendar.TextEntity;
import org.dmfs.norvavo.icalendar.UnescapedTextEntity;
import org.dmfs.norvavo.icalendar.VAlarm;
import org.dmfs.norvavo.icalendar.VCalendar;
import org.dmfs.norvavo.icalendar.VCalendarEntity;
import org.dmfs.norvavo.icalendar.VEvent;
import org.dmfs.utils.StringUtils;

public class VEventAdapter extends CalendarEntry implements LabeledItem
{
	private static final String TAG = "org.dmfs.icalendaradapter.VEventAdapter";

    /**
     * Matches a "mailto:" scheme prefix in any letter case and captures the rest in group 1, so
     * "MAILTO:x" yields "x"; loadFromEvent uses it to strip the scheme from ORGANIZER values.
     */
    private static final Pattern MAILTO_PATTERN = Pattern.compile("[Mm][Aa][Ii][Ll][Tt][Oo]:(.*)");

	/**
	 * Fixed UTC instant, parsed once in the static block. loadFromEvent uses it as a placeholder
	 * recurrence id for cancelled non-recurring events, and run deletes RECURRENCE-ID again
	 * whenever the recurrence id compares equal to it, so the placeholder is not written out.
	 */
	private static final Time UTC_EPOCH = new Time("UTC");

	
	static {
		UTC_EPOCH.parse("19720523T231447Z");
	}
	

	/**
	 * Set by loadFromEvent so the event is parsed at most once per adapter; nothing in this class
	 * resets it.
	 */
	private boolean prepared = false;
	/**
	 * Subset of properties holding only attendees, consulted by hasOtherAttendee; removeEntity
	 * drops an attendee from here while it stays in properties, marked for removal.
	 */
	private final List<SyncAttendee> attendeeEntities = new ArrayList<SyncAttendee>();

	/**
	 * Returned by size2. It becomes 6 after construction from an item or after run writes changes,
	 * which makes isValid fail and run return true. run writes nothing while it is 4, and
	 * resetState sets it to 1.
	 */
	private int syncState = 5;
	private VCalendar calendar = null;
	private VEvent event = null;
	private String eventId = null;
	private String groupId = null;
	/**
	 * Set by requestCommit; the next run removes the event from the calendar instead of writing
	 * properties.
	 */
	private boolean committing = false;
	/**
	 * Accumulates pending local changes across attach, nextEntity, removeEntity and run's dirty
	 * scan; cleared at the end of every run.
	 */
	private boolean changed = false;
	public String timezone;
	public String organizer = null;
	/**
	 * A non-null value makes isExpired true and adds "@" plus its millis to describe and
	 * getDescription.
	 */
	private Time recurrenceId = null;
	/**
	 * When true, run converts DTSTART, an explicit DTEND and a DTEND computed from DURATION to
	 * UTC; no code in this class sets it.
	 */
	private boolean forceUtc = false;
	
	/**
	 * Builds a new VEVENT for an incoming item. The id comes from the item's describe(), the event
	 * is added to the calendar, and attach copies the item's children.
	 */
	public VEventAdapter(Item entity, VCalendar calendar) throws Exception 
	{
		if (!isCompatible(entity))
		{
			throw new IOException("incompatible syncClass");
		}
		
		eventId = ((LabeledItem) entity).describe();
		this.calendar = calendar;
		
		// The event field is still null at this point, so a fresh VEVENT is always created and
		// marked changed.
		if (event == null)
		{
			event = (VEvent) CalendarFactory.create("VEVENT", 29);
			changed = true;
		}
		
		this.calendar.addComponent(event);
		syncState = 6;
		// syncState 6 is set before attach, so run later treats the event as not yet committed.
		attach(entity);
	}

	/**
	 * Wraps an already parsed VEVENT; nothing is read from it until loadFromEvent runs.
	 */
	public VEventAdapter(VCalendar calendar, VEvent entry, String id, String groupId, int state)
	{
		this.eventId = id;
		this.groupId = groupId;
		this.calendar = calendar;
		this.event = entry;
		syncState = state;
	}


	/**
	 * The group id is filled in by loadFromEvent from the calendar's product id when empty, and
	 * isRelatedTo compares it.
	 */
	@Override
	public String key() 
	{
		return groupId;
	}

	
	/*
	 * moves an all-day time that is not at midnight UTC to midnight UTC
	 */
	public static Time normalizeAllDay(Time time)
	{
		
		// Acts only on all-day times that carry a clock time or a non-UTC zone, and mutates and
		// returns the same instance. A time with a clock part in another zone is first converted
		// to UTC. The clock part is then rounded to the nearest day: 13:00 gives 13+12=25≥24 and
		// moves to the next day at midnight, while 09:00 stays on the same day.
		if (time.allDay && ( time.hour != 0 || time.minute != 0 || time.second != 0 || !"UTC".equals(time.timezone )))
		{
			Log2.warn(TAG, StringUtils.joinAll("  ", new String[] { "invalid allday event ", "hour:", Integer.toString(time.hour), "minute:", Integer.toString(time.minute), "seconds:", Integer.toString(time.second), "tz:", time.timezone }));
			if ((time.hour != 0 || time.minute != 0 || time.second != 0) && !"UTC".equals(time.timezone))
			{
				time.allDay = false;
				Log2.verbose(TAG, "switching " + time.format2445() + " from " + time.timezone + " to " + "UTC");
				time.switchTimezone("UTC");
				Log2.verbose(TAG, "time is now " + time.format2445());
				time.allDay = true;
			}

			if (time.hour != 0 || time.minute != 0 || time.second != 0)
			{
				// round to the nearest day
				int monthday = time.monthDay + ((time.hour + 12 >= 24 || (time.hour == 11 && time.minute == 15)) ? 1 : 0);
				time.hour = 0;
				time.minute = 0;
				time.second = 0;
				time.set(monthday, time.month, time.year);
			}

			// A midnight all-day time in another zone is only relabelled UTC, keeping its date
			// fields unchanged.
			time.timezone = "UTC";
			Log2.debug(TAG, "fixed allday event " + time.format2445());
		}
		
		return time;
	}



	/**
	 * Turns every non-all-day EXDATE or RDATE of an all-day event into an all-day UTC date;
	 * entries already all-day are left alone. A timed entry is first viewed in the event's zone.
	 * If it lands on midnight there, that local date is kept: 23:00 UTC seen at UTC+1 is 00:00 on
	 * the next day. Otherwise it is converted to UTC and rounded to the nearest day, as in
	 * normalizeAllDay.
	 */
	private void normalizeAllDayExceptions(List<Time> exdates, String tzid) 
	{
		// fix all day exceptions
		for (Time allDayEntity : exdates)
		{
			if (!allDayEntity.allDay)
			{
				if (allDayEntity.hour != 0 || allDayEntity.minute != 0 || allDayEntity.second != 0)
				{
					String oldTz = allDayEntity.timezone;
					
					allDayEntity.switchTimezone(tzid); 
					if (allDayEntity.hour != 0 || allDayEntity.minute != 0 || allDayEntity.second != 0)
					{
						allDayEntity.switchTimezone("UTC");
						
						int monthday = allDayEntity.monthDay + ((allDayEntity.hour + 12 >= 24 || (allDayEntity.hour == 11 && allDayEntity.minute == 15)) ? 1 : 0);
						allDayEntity.hour = 0;
						allDayEntity.minute = 0;
						allDayEntity.second = 0;
						allDayEntity.set(monthday, allDayEntity.month, allDayEntity.year);
					}
				}

				// Only the flag and zone label change here; the date fields are those left by the
				// conversions above.
				allDayEntity.allDay = true;
				allDayEntity.timezone = "UTC";
				Log2.debug(TAG, "fixed allday exception " + allDayEntity.format2445());
			}
		}
	}



	/**
	 * True as soon as one attendee whose size2() is not 4 and which is not pending removal has a
	 * summarize() value different from the organizer. A null organizer always gives false. run
	 * uses this to decide between writing ORGANIZER and dropping a lone ATTENDEE.
	 */
	private boolean hasOtherAttendee(String organizer)
	{
		for (SyncAttendee att : attendeeEntities)
		{
			if (att != null && att.size2() != 4 && !att.removalPending && organizer != null && !organizer.equals(att.summarize()))
			{
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Key lookup is not supported by this adapter and always yields null; writeEntry and
	 * addEntities below are no-ops.
	 */
	@Override
	public String findValue(String authority) 
	{
		return null;
	}

	@Override
	public void writeEntry(String authority, String value) 
	{
	}

	@Override
	public void addEntities(List<Item> entities) 
	{
	}


	/**
	 * True only when flag sets no bit other than bit 0, so 0 and 1 pass and 2 fails.
	 */
	@Override
	public boolean hasFlag(int flag) 
	{
		return (flag & 1) == flag;
	}

	/**
	 * Compares describe() values, which include the recurrence id millis for exceptions, so a
	 * master event never matches one of its exceptions.
	 */
	@Override
	public boolean matches(Item item) throws Exception
	{
		return isCompatible(item) && TextUtils.equals(describe(), item.describe());
	}

	/*
	 * write pending changes into the VEvent
	 */
	@Override
	public boolean run(CancelFlag cancelFlag) throws Exception 
	{
		// There are three paths. A requested commit detaches the event and clears both flags.
		// syncState 4 writes nothing. Otherwise the dirty flags are scanned and, if anything
		// changed, every managed property is rebuilt. The return value is changed or syncState 6,
		// computed before changed is cleared.
		if (committing)
		{
			if (calendar != null && event != null)
			{
				calendar.removeComponent(event);
			}
			committing = false;
			changed = false;
		}
		else if (syncState != 4)
		{
		
			// Each entity type keeps its own dirty marker: modified or removalPending, synced,
			// dirty, or loaded. The write loop clears them, so an unchanged event does no work on
			// the next run. TimeListEntity has no marker in this scan.
			for (Item entity : properties)
			{
				if (entity instanceof SyncAlarm) 
				{
					changed |= ((((SyncAlarm) entity).modified || ((SyncAlarm) entity).removalPending));
				}
				else if (entity instanceof SyncAttendee) 
				{
					changed |= ((((SyncAttendee) entity).modified || ((SyncAttendee) entity).removalPending));
				}
				else if (entity instanceof SyncItem) 
				{
					changed |= ((SyncItem) entity).synced;
				}
				else if (entity instanceof VersionedKeyEntity) 
				{
					changed |= ((VersionedKeyEntity) entity).dirty;
				}
				else if (entity instanceof FlagEntityImpl) 
				{
					changed |= ((FlagEntityImpl) entity).loaded;
				}
				else if (entity instanceof SingleTimeEntity) 
				{
					changed |= ((SingleTimeEntity) entity).loaded;
				}
			}
			
			if (changed)
			{
				Log2.debug(TAG, "committing VEvent " + eventId);
				
				// Removes every property the loop below regenerates, so a value with no entity
				// left disappears instead of surviving from the parsed event. ORGANIZER, ATTENDEE,
				// SEQUENCE and UID are handled separately.
				event.removePropertiesByName("SUMMARY");
				event.removePropertiesByName("DESCRIPTION");
				event.removePropertiesByName("CLASS");
				
				event.removePropertiesByName("EXDATE");
				event.removePropertiesByName("EXRULE");
				event.removePropertiesByName("RDATE");
				event.removePropertiesByName("RRULE");

				event.removePropertiesByName("DTSTART");
				event.removePropertiesByName("DURATION");
				event.removePropertiesByName("DTEND");
				event.removePropertiesByName("LOCATION");
				event.removePropertiesByName("RECURRENCE-ID");
				event.removePropertiesByName("STATUS");
				event.removePropertiesByName("TRANSP");
				// These locals gather values from several entities because DTEND/DURATION, the
				// TRANSP correction and ORGANIZER are written only after the loop.
				Time dtstart = null; 
				Time dtend = null; 
				String duration = null;
				int status = 1;
				boolean is_orig_allday = false;
				int visibility = 0;
				int privacy = 0;
				for (Item entity: this.properties)
				{
					if (entity instanceof SyncAlarm) 
					{
						((SyncAlarm) entity).commit();
					}
					else if (entity instanceof SyncAttendee)
					{
						((SyncAttendee) entity).commit();
					} 
					else if (entity instanceof SyncItem) 
					{
						SyncItem eventEntity = (SyncItem) entity;
						// Text keys map one-to-one to iCalendar properties, and an empty token
						// writes no property.
						if ("org.dmfs.sync.entities.calendar.SyncTextValue:DESCRIPTION".equals(eventEntity.key))
						{
							if (!TextUtils.isEmpty(eventEntity.token))
							{
								event.addProperty(VEvent.createEntity("", "DESCRIPTION", eventEntity.token != null ? eventEntity.token : ""));
							}
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTextValue:TITLE".equals(eventEntity.key))
						{
							if (!TextUtils.isEmpty(eventEntity.token))
							{
								event.addProperty(VEvent.createEntity("", "SUMMARY", eventEntity.token));
							}
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTextValue:ORGANIZER".equals(eventEntity.key))
						{
							// save organizer mail address
							if (!TextUtils.isEmpty(eventEntity.token) && (TextUtils.isEmpty(organizer) || !organizer.equals(eventEntity.token)))
							{
								// Setting privacy to 1 records that the organizer changed, so
								// ORGANIZER is rewritten below even when the event already has
								// one.
								organizer = eventEntity.token;
								privacy = 1;
							}
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTextValue:LOCATION".equals(eventEntity.key))
						{
							if (!TextUtils.isEmpty(eventEntity.token))
							{
								event.addProperty(VEvent.createEntity("", "LOCATION", eventEntity.token));
							}
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTextValue:EXRULE".equals(eventEntity.key))
						{
							if (!TextUtils.isEmpty(eventEntity.token))
							{
								event.addProperty(VEvent.createEntity("", "EXRULE", eventEntity.token));
							}
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTextValue:DURATION".equals(eventEntity.key))
						{
							// Deferred until after the loop, because it is either re-serialized or
							// turned into DTEND depending on enforceDtend.
							duration = eventEntity.token;
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE".equals(eventEntity.key))
						{
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTextValue:RRULE".equals(eventEntity.key))
						{
							if (!TextUtils.isEmpty(eventEntity.token))
							{
								// The token holds all rules joined by newlines, as loadFromEvent
								// stores them; each line is uppercased and written as its own
								// RRULE property.
								String[] rules = eventEntity.token.toUpperCase(Locale.ENGLISH).split("\n");
								
								for (String rule : rules)
								{
									// XXX: [workaround]: remove UNTIL to workaround Android issue #46546
									if (rule.contains(";UNTIL=20370215T172315Z"))
									{
										Log2.verbose(TAG, "removing #46546 workaround from " + rule);
										// Strips the UNTIL suffix that loadFromEvent appends to
										// open-ended rules of events that also have RDATEs, so the
										// written rule keeps its open end. Only these two exact
										// suffixes are removed; any other UNTIL stays.
										rule = rule.replace(";UNTIL=20370215T172315Z", "");
										Log2.verbose(TAG, "saving rrule " + rule);
									}
									else if (rule.contains(";UNTIL=21130215T172315Z"))
									{
										Log2.verbose(TAG, "removing #46546 workaround from " + rule);
										rule = rule.replace(";UNTIL=21130215T172315Z", "");
										Log2.verbose(TAG, "saving rrule " + rule);
									}
									event.addProperty(VEvent.createEntity("", "RRULE", rule));
								}
							}
						}
						
						// Clearing synced keeps the next run's scan from treating this entity as
						// dirty again.
						eventEntity.synced = false;
					}
					else if (entity instanceof SingleTimeEntity)
					{
						if ("org.dmfs.sync.entities.calendar.SyncTimeValue:START".equals(((SingleTimeEntity) entity).key))
						{
							// dtstart is the entity's own Time object and normalizeAllDay mutates
							// it in place, so the DTSTART written just below carries the
							// normalized value.
							dtstart = ((SingleTimeEntity) entity).time;
							normalizeAllDay(dtstart);
							if (forceUtc)
							{
								dtstart.switchTimezone("UTC");
							}
							event.addProperty(VEvent.createEntity("", "DTSTART", ((SingleTimeEntity) entity).time));
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTimeValue:END".equals(((SingleTimeEntity) entity).key))
						{
							// DTEND is not written here; after the loop it is skipped if a
							// DURATION exists, or corrected if it lies before DTSTART.
							dtend = ((SingleTimeEntity) entity).time;
							normalizeAllDay(dtend);
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID".equals(((SingleTimeEntity) entity).key))
						{
							// Kept for the RECURRENCE-ID step at the end of run; normalization
							// happens in place on the entity's Time.
							Time time = ((SingleTimeEntity) entity).time;
							normalizeAllDay(time);
							recurrenceId = time;
						}
						
						((SingleTimeEntity) entity).loaded = false;
					}
					else if (entity instanceof TimeListEntity)
					{
						TimeListEntity vEventAdapterEntity = (TimeListEntity) entity;
						// save as rdate/exdate
						if ("org.dmfs.sync.entities.calendar.SyncTimeListValue:RDATE".equals(vEventAdapterEntity.key))
						{
							// Each date becomes its own RDATE property holding a one-element list;
							// the EXDATE branch below does the same.
							List<Time> list = vEventAdapterEntity.times;
							if (list != null && list.size() > 0)
							{
								for (Time time : vEventAdapterEntity.times)
								{
									ArrayList<Time> l = new ArrayList<Time>();
									l.add(time);
									event.addProperty(VEvent.createEntity("", "RDATE", l));
								}
							}
						}
						else if ("org.dmfs.sync.entities.calendar.SyncTimeListValue:EXDATE".equals(vEventAdapterEntity.key))
						{
							List<Time> list = vEventAdapterEntity.times;
							if (list != null && list.size() > 0)
							{
								for (Time time : vEventAdapterEntity.times)
								{
									ArrayList<Time> l = new ArrayList<Time>();
									l.add(time);
									event.addProperty(VEvent.createEntity("", "EXDATE", l));
								}
							}

						}
					}
					else if (entity instanceof FlagEntityImpl)
					{
						FlagEntityImpl flagEntity = (FlagEntityImpl)entity;
						if ("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ALLDAY".equals(flagEntity.key))
						{
							// The inherited modified field carries the all-day flag that
							// loadFromEvent also sets from DTSTART.
							modified = flagEntity.flag;
						}
						else if ("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ORIG_ALLDAY".equals(flagEntity.key))
						{
							is_orig_allday = flagEntity.flag;
						}
						flagEntity.loaded = false;
					}
					else if (entity instanceof VersionedKeyEntity)
					{
						VersionedKeyEntity versionedKeyEntity = (VersionedKeyEntity)entity;
						if ("org.dmfs.sync.entities.calendar.SyncIntValue:PRIVACY".equals(versionedKeyEntity.key))
						{
							String priv = "";
							// Inverse of loadFromEvent's CLASS mapping: 1 CONFIDENTIAL, 2 PRIVATE,
							// 3 PUBLIC. Any other value, such as 0, writes no CLASS.
							switch (versionedKeyEntity.sequence)
							{
							case 1:
								priv = "CONFIDENTIAL";
								break;
							case 2:
								priv = "PRIVATE";
								break;
							case 3:
								priv = "PUBLIC";
								break;
							}
							// All CLASS properties were removed above, so only the first privacy
							// entity adds one.
							if (!TextUtils.isEmpty(priv) && event.getPropertiesByName("CLASS").size() == 0)
							{
								event.addProperty(VEvent.createEntity("", "CLASS", priv));
							}
						}
						else if ("org.dmfs.sync.entities.calendar.SyncIntValue:STATUS".equals(versionedKeyEntity.key))
						{
							status = versionedKeyEntity.sequence; 
							String s = "";
							Log2.debug(TAG, "event status is " + status);
							// 0 TENTATIVE, 1 and 3 CONFIRMED, 2 CANCELLED; other values write no
							// STATUS. The value is also kept in status for the TRANSP check after
							// the loop.
							switch(status)
							{
							case 0:
								s = "TENTATIVE";
								break;
							case 1:
								s = "CONFIRMED";
								break;
							case 2:
								s = "CANCELLED";
								break;
							case 3:
								s = "CONFIRMED";
								break;
							}
							if (!TextUtils.isEmpty(s))
							{
								event.addProperty(VEvent.createEntity("", "STATUS", s));
							}
						}
						else if ("org.dmfs.sync.entities.calendar.SyncIntValue:VISIBILITY".equals(versionedKeyEntity.key))
						{
							visibility = versionedKeyEntity.sequence;
							// Only 1 means TRANSPARENT; every other value writes OPAQUE.
							event.addProperty(VEvent.createEntity("", "TRANSP", (visibility == 1) ? "TRANSPARENT" : "OPAQUE"));
						}
						
						versionedKeyEntity.dirty = false;
					}
				}

				// XXX: additional TRANSPARENCY reset
				if (status == 2 && visibility != 1) {
					// Cancelled events are always written transparent, replacing the OPAQUE that
					// the loop may have added.
					event.replaceProperty(VEvent.createEntity("", "TRANSP", "TRANSPARENT"));
				}

				// XXX: recreate duration
				if (duration != null)
				{
					// Parsed leniently unless reportBrokenEvents is set. With enforceDtend the
					// duration is added to DTSTART's millis, so 10:00 plus PT1H30M gives DTEND
					// 11:30, and an all-day result is snapped to midnight UTC. Without it, the
					// normalized DURATION text is written back. This relies on a START entity
					// having set dtstart.
					ICalDuration close = new ICalDuration();
					try {
						close.parse(duration, CalDavSyncAdapter.reportBrokenEvents == false);
						close.setFields(close.getFields());

						if (CalDavSyncAdapter.enforceDtend)
						{
							LargeYearTime time = new LargeYearTime(dtstart.timezone);
							time.set(close.addTo(dtstart.toMillis(false)));
							if (dtstart.allDay)
							{
								time.switchTimezone("UTC");
								time.allDay = true;
								time.hour = 0;
								time.second = 0;
								time.minute = 0;
							}
							else if (forceUtc)
							{
								time.switchTimezone("UTC");
							}
							Log2.debug(TAG, "created DTEND " + time.format2445());
							
							event.addProperty(VEvent.createEntity("", "DTEND", time));
						}
						else
						{
							duration = close.toString();
							Log2.debug(TAG, "recreated duration "  + duration);
							event.addProperty(VEvent.createEntity("", "DURATION", duration));
						}
						
					} catch(ParseException e) {
						// A parse failure throws only when reportBrokenEvents is set; otherwise
						// the event is written with neither DTEND nor DURATION.
						if (CalDavSyncAdapter.reportBrokenEvents)
						{
							throw new IllegalArgumentException("can not parse DURATION string in " + eventId, e);
						}
						Log2.warn(TAG, "can not parse DURATION string in " + eventId, e);
					}
				}
				else if (dtend != null)
				{
					if (forceUtc)
					{
						dtend.switchTimezone("UTC");
					}
					// An end before the start is replaced. An all-day event ends at the next
					// midnight; a timed one ends an hour after the start, so start 10:00 with end
					// 09:00 becomes 11:00. normalize rolls 23:00 plus one hour into the next day.
					if (dtend.before(dtstart))
					{
						dtend.set(dtstart);
						if (dtend.allDay)
						{
							dtend.monthDay += 1;
							dtend.yearDay += 1;
							dtend.second = 0;
							dtend.minute = 0;
							dtend.hour = 0;
						}
						else
						{
							dtend.hour += 1;
						}
						dtend.normalize(true);
					}
					event.addProperty(VEvent.createEntity("", "DTEND", dtend));
				}
				// update dtstamp 
				Time dtstamp = new LargeYearTime("UTC");
				// The same UTC instant serves LAST-MODIFIED, DTSTAMP and, for new events, CREATED.
				dtstamp.setToNow();
				
				event.replaceProperty(VEvent.createEntity("", "LAST-MODIFIED", dtstamp));
				event.replaceProperty(VEvent.createEntity("", "DTSTAMP", dtstamp));
				
				// --- attendees ---
				if (CalDavSyncAdapter.syncAttendees && 
				   (privacy != 0 || event.getPropertiesByName("ORGANIZER").size() == 0) && 
				   hasOtherAttendee(organizer)) {
					// ORGANIZER is written only with attendee sync enabled, when the organizer
					// changed or the event has none, and when some other active attendee exists.
					// An organizer containing "@" gets a mailto: prefix.
					Log2.debug(TAG, "saving organizer: mailto:" + (organizer.contains("@") ? "mailto:" + organizer : organizer));

					VCalendarEntity attendee = VEvent.createEntity("", "ORGANIZER", organizer.contains("@") ? "mailto:" + organizer : organizer);
					
					event.replaceProperty(attendee);
					
					if (CalDavSyncAdapter.enforceDtend && organizer.contains("@"))
					{
						attendee.setProperty("EMAIL", organizer);
					}
				}
				else if (CalDavSyncAdapter.syncAttendees && event.getPropertiesByName("ATTENDEE").size() == 1 && !hasOtherAttendee(organizer))
				{
					// With exactly one ATTENDEE and no attendee besides the organizer, that
					// attendee is dropped.
					event.removePropertiesByName("ATTENDEE");
				}
				
				// --- update timestamp after the last local write operation
				if (eventId == null)
				{
					// A null eventId marks a new event, which gets CREATED. An existing event gets
					// SEQUENCE incremented unless enforceDtend is set, so "3" becomes "4", and
					// unparseable text counts as 0.
					event.replaceProperty(VEvent.createEntity("", "CREATED", dtstamp));
				}
				else
				{
					int sequence = 0;
					VCardProperty prop = event.getFirstProperty("SEQUENCE");
					if (prop != null)
					{				
						try
						{
							sequence = Integer.parseInt(((TextEntity) prop).getText());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					if (!CalDavSyncAdapter.enforceDtend)
					{
						event.replaceProperty(VEvent.createEntity("", "SEQUENCE", Integer.toString(sequence + 1)));
					}
				}
				
				// --- set recurrence id ------------------
				if (isExpired() && this.recurrenceId != null)
				{
					// isExpired first calls loadFromEvent, which does nothing once prepared is
					// set. The recurrence id is converted to UTC before it is written.
					if (!this.recurrenceId.timezone.equals("UTC"))
					{
						this.recurrenceId.switchTimezone("UTC");
					}
					event.replaceProperty(VEvent.createEntity("", "RECURRENCE-ID", this.recurrenceId));
					   
					// The placeholder set for cancelled non-recurring events is removed again, so
					// it is never serialized.
					if (Time.compare(this.recurrenceId, UTC_EPOCH) == 0)
					{
						event.removePropertiesByName("RECURRENCE-ID");
					}
				}
				// Marks the event as written but not yet uploaded, which makes this run return
				// true and isValid fail.
				syncState = 6;
			}
		}
			
		// unclean vs. unsynced
		boolean ret = changed || syncState == 6;
		// ret is captured first, so the caller still learns about the changes this call consumed.
		changed = false;
		return ret;
	}

	@Override
	public int size2() {
		return syncState;
	}
	
	@Override
	public void attach(Item item) throws Exception 
	{
		if (!(item instanceof LabeledItem))
		{
			throw new IOException("incompatible syncclass");
		}
		changed = true;
		// Each child goes through nextEntity, which wraps it in a local type. Children of
		// unrecognized types are skipped and add nothing.
		for (Item entity: ((EntityContainer) item).getEntities()) {
			nextEntity(entity);
		}
	}

	@Override
	public void setUid(String uid) throws VCardException
	{
		// Once isValid has released the event, this does nothing, not even updating the uid field.
		if (event != null)
		{
			event.replaceProperty(VEvent.createEntity("", "UID", uid));
			this.uid = uid;
		}
	}
	
	/**
	 * Accepts only flags within bits 0 and 2: 0, 1, 4 and 5 pass, and 2 fails.
	 */
	@Override
    public boolean hasEntity(int flag)
	{
		return (flag & 5) == flag; 
	}
	
	@Override
	public String getTzid()
	{
		// The last TIMEZONE token wins, but an IS_ALLDAY entity set to true returns null at once,
		// whatever order the entities come in.
		String tzid = null;
		for (Item entity : properties)
		{
			if (entity instanceof SyncItem)
			{
				if ("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE".equals(((SyncItem) entity).key))
				{
					tzid = ((SyncItem) entity).token;
				}
			}
			else if (entity instanceof FlagEntityImpl)
			{
				if ("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ALLDAY".equals(((FlagEntityImpl) entity).key))
				{
					if (((FlagEntityImpl) entity).flag == true)
					{
						// no timezone needed in allday events
						tzid = null;
						break;
					}
				}
			}
		}
		
		return tzid;
	}

	@Override
	public boolean isValid()
	{
		// Clean means no requested commit, no pending change, not freshly written, and every child
		// entity valid. A clean adapter drops its event and calendar references, after which
		// loadFromEvent and setUid do nothing.
		boolean valid = !committing && !changed && syncState != 6;
		for (Item entity: properties)
		{
			valid &= entity.isValid();
		}
		
		if (valid)
		{
			// release item references
			event = null;
			calendar = null;
		}
		
		return valid;
	}

	@Override
	public boolean isRelatedTo(Item entity) throws Exception
	{
		// Requires the other item's size2() to be 1, equal describe() values and the same group
		// key.
		return entity.size2() == 1 && matches(entity) && TextUtils.equals(groupId, ((LabeledItem) entity).key());
	}

	@Override
	public void resetState()
	{
		// A state reset is refused while unwritten changes exist, so they are not lost.
		if (!changed)
		{
			syncState = 1;
		}
	}

	@Override
	public String describe() throws Exception 
	{
		// Exceptions get an id of the form eventId@millis, for example "abc@1000", with the millis
		// taken from the recurrence id in its own zone. isExpired parses the event lazily first.
		String caption = isExpired() ? (eventId + "@" + recurrenceId.toMillis(false)) : eventId;
		return caption;
	}

	/*
	 * Remove entity
	 */
	@Override
	public void removeEntity(Item entity) 
	{
		// Alarms and attendees stay in properties, marked for removal, so run still sees them and
		// commits the removal; other entities are removed at once. changed is set for any non-null
		// argument, even one not contained.
		if (properties.contains(entity))
		{
			if (entity instanceof SyncAlarm)
			{
				((SyncAlarm) entity).markForRemoval();
			}
			else if (entity instanceof SyncAttendee)
			{
				((SyncAttendee) entity).markForRemoval();
				attendeeEntities.remove(entity);
			}
			else
			{
				properties.remove(entity);
			}
		}
		changed |= entity != null;
	}



	public void loadFromEvent() throws Exception
	{
		// Parses only while an event is held, it is not freshly created or written, and it has not
		// been parsed before. Recurrence sets are collected first and post-processed after the
		// loop. Alarms come last because they need the start and end millis.
		if (event != null && syncState != 6 && !prepared)
		{
			if (TextUtils.isEmpty(groupId))
			{
				groupId = calendar.getProdId();
			}
			prepared  = true;
			attendeeEntities.clear();
			Time dtstart = null; 
			Time dtend = null; 
			int status = 1;
			List<Time> exdates = null;
			List<Time> rdates = null;
			List<String> rrules = null;
			int privacy = 0;

			boolean hasDtstart = false;
			
			//--- read event properties ------------------------------------
			for (VCardProperty property : event.getProperties())
			{
				if ("DTSTART".equalsIgnoreCase(property.getName()))
				{
					dtstart = (((DateTimeEntity) property).getTime());
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:START", dtstart);
					
					// The all-day flag of DTSTART decides whether EXDATEs and RDATEs are
					// normalized below.
					modified = dtstart.allDay;
					
					
					addBoolean("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ALLDAY", modified);
					
					timezone = dtstart.timezone;
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE", timezone);
					
					hasDtstart = true;
				}
				else if ("DTEND".equalsIgnoreCase(property.getName()))
				{
					dtend = ((DateTimeEntity) property).getTime();
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:END", dtend);
				}
				else if ("DURATION".equalsIgnoreCase(property.getName()))
				{
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:DURATION", new String(((org.dmfs.norvavo.icalendar.TextEntity) property).getText()));
				}
				else if ("DESCRIPTION".equalsIgnoreCase(property.getName()))
				{
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:DESCRIPTION", new String(((org.dmfs.norvavo.icalendar.TextEntity) property).getText()));
				}
				else if ("UID".equalsIgnoreCase(property.getName()))
				{
					uid = new String(((TextEntity) property).getText());
				}
				else if ("EXDATE".equalsIgnoreCase(property.getName()))
				{
					if (exdates == null)
					{
						exdates = new ArrayList<Time>();
					}
					
					exdates.addAll(((DateTimeListEntity)property).getTimes());
				}
				else if ("RECURRENCE-ID".equalsIgnoreCase(property.getName()))
				{
					recurrenceId = ((DateTimeEntity) property).getTime();
					
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID", recurrenceId);
					addBoolean("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ORIG_ALLDAY", recurrenceId.allDay);
				}
				else if ("SUMMARY".equalsIgnoreCase(property.getName()))
				{
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:TITLE", new String(((org.dmfs.norvavo.icalendar.TextEntity) property).getText()));
				}
				else if ("RRULE".equalsIgnoreCase(property.getName()))
				{
					// Spaces and an optional "RRULE:" prefix are removed before parsing, in strict
					// or lax mode depending on reportBrokenEvents. Invalid rules either abort with
					// SyncException or are skipped.
					String rule = new String(((org.dmfs.norvavo.icalendar.UnescapedTextEntity) property).getText()).replaceAll(" ", "");
					if (rule.startsWith("RRULE:"))
					{
						rule = rule.substring("RRULE:".length());
					}
					RecurRule rule2 = null;
					try
					{
						rule2 = new RecurRule(rule, CalDavSyncAdapter.reportBrokenEvents ? RecurRule.Mode.RFC5545_STRICT : RecurRule.Mode.RFC2445_LAX);
						rule2.setOption(rule2.getOption(), true);
						
						if (rrules == null)
						{
							rrules = new ArrayList<String>();
						}
						rrules.add(rule2.toString());
					}
					catch (RecurRuleException e)
					{
						if (CalDavSyncAdapter.reportBrokenEvents)
						{
							throw new SyncException("invalid RRULE '" + rule + "' in '" + eventId + "'", e);
						}
						else
						{
							Log2.debug(TAG, "skipping invalid RRULE '"+ rule + "' in '" + eventId + "'");
						}
					}
				}
				else if ("RDATE".equalsIgnoreCase(property.getName()))
				{
					if (rdates == null)
					{
						rdates = new ArrayList<Time>();
					}
					rdates.addAll(((DateTimeListEntity)property).getTimes());
				}
				else if ("EXRULE".equalsIgnoreCase(property.getName()))
				{
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:EXRULE", new String(((org.dmfs.norvavo.icalendar.UnescapedTextEntity) property).getText()));
				}
				else if ("LOCATION".equalsIgnoreCase(property.getName()))
				{
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:LOCATION", new String(((org.dmfs.norvavo.icalendar.TextEntity) property).getText()));
				}
				else if ("ORGANIZER".equalsIgnoreCase(property.getName()))
				{
					TextEntity v = (TextEntity) property;
					organizer = new String(v.getText());
					String email = v.getProperty("EMAIL");
					if (!TextUtils.isEmpty(email))
					{
						// An EMAIL parameter takes precedence over the property text, and any
						// mailto: prefix is stripped afterwards.
						organizer = email;
					}
					
					// remove mailto; prefix
					Matcher m = MAILTO_PATTERN.matcher(organizer);
					if (m.find())
					{
						organizer = m.group(1);
					}
					
					Log2.debug(TAG, "loaded organizer: " + organizer);
					
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:ORGANIZER", organizer);
				}
				else if ("TRANSP".equalsIgnoreCase(property.getName()))
				{
					addInt("org.dmfs.sync.entities.calendar.SyncIntValue:VISIBILITY", "TRANSPARENT".equalsIgnoreCase(((TextEntity) property).getText()) ? 1 : 0);
					
				}
				else if ("CLASS".equalsIgnoreCase(property.getName()))
				{
					TextEntity value = (TextEntity) property;
					// Unrecognized CLASS values keep the previous privacy, which is 0 unless an
					// earlier CLASS set it.
					if ("PRIVATE".equalsIgnoreCase(value.getText()))
					{
						privacy = 2;
					}
					else if ("PUBLIC".equalsIgnoreCase(value.getText()))
					{
						privacy = 3;
					}
					else if ("CONFIDENTIAL".equalsIgnoreCase(value.getText()))
					{
						privacy = 1;
					}
					addInt("org.dmfs.sync.entities.calendar.SyncIntValue:PRIVACY", privacy);
				}
				else if ("STATUS".equalsIgnoreCase(property.getName()))
				{
					TextEntity value = (TextEntity) property;
					
					if ("TENTATIVE".equalsIgnoreCase(value.getText()))
					{
						status = 0;
					}
					else if ("CONFIRMED".equalsIgnoreCase(value.getText()))
					{
						status = 1;
					}
					else if ("CANCELLED".equalsIgnoreCase(value.getText()))
					{
						status = 2;
					}
					
					addInt("org.dmfs.sync.entities.calendar.SyncIntValue:STATUS", status);
				}
				else if ("ATTENDEE".equalsIgnoreCase(property.getName()) && CalDavSyncAdapter.syncAttendees)
				{
					// Attendees are only read when attendee sync is enabled, and are tracked in
					// both lists.
					SyncAttendee attendeeEntity = new SyncAttendee(event, property, syncState);
					this.properties.add(attendeeEntity);
					attendeeEntities.add(attendeeEntity);
				}
				else if ("ATTACH".equalsIgnoreCase(property.getName()))
				{
					try
					{
						// Each attachment is tried as managed, then as linked; if both reject it,
						// it is logged and skipped.
						ManagedAttachment attachmentEntity = new ManagedAttachment(property);
						this.properties.add(attachmentEntity);
					}
					catch(IllegalArgumentException e1)
					{
						try
						{
							LinkedAttachment attachmentEntity = new LinkedAttachment(property);
							this.properties.add(attachmentEntity);
						}
						catch (IllegalArgumentException e2)
						{
							Log2.warn(TAG, "could not instanciate attachment", e1);
						}
					}
				}
				else if ("UID".equalsIgnoreCase(property.getName()))
				{
					uid = new String(((TextEntity) property).getText());
				}
			}

			//--- sanity checks ------------------------------------------
			if (!hasDtstart)
			{
				// An event without DTSTART is rejected, because the all-day handling and alarm
				// offsets below depend on it.
				throw new Exception("invalid event or exception found in " + eventId);
			}
			
			//--- re-add exdates for current vevent ----------------------
			if (exdates != null)
			{
				// fix all day exceptions
				if (modified)
				{
					// Only done for all-day events, using the zone of DTSTART.
					normalizeAllDayExceptions(exdates, dtstart.timezone);
				}
				addTimes("org.dmfs.sync.entities.calendar.SyncTimeListValue:EXDATE", exdates);
			}

			//--- XXX: workaround for Android issue #46546 -------------
			if (rdates != null && rrules != null)
			{
				Log2.info(TAG, "Workaround for Android issue #46546 triggered");
				int index = 0;
				for (String rrule : rrules)
				{
					rrule = rrule.toUpperCase(Locale.ENGLISH);
					// When RDATEs and RRULEs coexist, each open-ended rule gets an UNTIL suffix,
					// stored uppercased; run removes it again when writing.
					if (!rrule.contains(";COUNT=") && !rrule.contains(";UNTIL="))
					{
						rrules.set(index, rrule + ";UNTIL=20370215T172315Z");
						Log2.verbose(TAG, "changed RRULE " + rrule + " to " + rrule + ";UNTIL=20370215T172315Z");
					}
					index++;
				}
			}
			// RDATE and RRULE are kept only for the master event; an exception, which has a
			// recurrence id, drops them.
			if (recurrenceId == null)
			{
				if (rdates != null)
				{
					// fix all day exceptions
					if (modified)
					{
						normalizeAllDayExceptions(rdates, dtstart.timezone);
					}
					addTimes("org.dmfs.sync.entities.calendar.SyncTimeListValue:RDATE", rdates);
				}
				if (rrules != null)
				{
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:RRULE", StringUtils.joinWith("\n", rrules));
				}
			}

			// a cancelled non-recurring event gets a placeholder recurrence id
			if (this.recurrenceId == null && rrules == null && rdates == null && status == 2)
			{
				// The shared static instance is assigned, not a copy.
				this.recurrenceId = UTC_EPOCH;
				addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID", this.recurrenceId);
				addBoolean("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ORIG_ALLDAY", recurrenceId.allDay);
			}
			
			//--- read vAlarms ---------------------------------------
			Set<MimeComponent> alarms = event.getComponentsByClass(VAlarm.class);

			if (alarms != null)
			{
				for (Object alarmObject : alarms)
				{
					try
					{
						VAlarm alarm = (VAlarm) alarmObject;

						// Without DTEND, the end passed to the alarm equals the start; a DURATION
						// is not taken into account. Invalid alarms are logged and skipped.
						SyncAlarm alarmEntity = new SyncAlarm(event, alarm, syncState, dtstart.toMillis(false), dtend != null ? dtend.toMillis(false) : dtstart.toMillis(false));
						
						this.properties.add(alarmEntity);
					}
					catch (IllegalArgumentException e)
					{
						Log2.warn(TAG, "skipping invalid alarm: " + e.getMessage());
					}
				}
			}
		}
	}


	protected boolean isCompatible(Item entity) 
	{
		return entity instanceof LabeledItem;
	}

	/**
	 * Returns the first child entity that matches, or null if none does.
	 */
	@Override
	public Item previousEntity(Item othEntity) throws Exception
	{
		for (Item item : properties)
		{
			if (item.matches(othEntity))
				return item;
		}
		
		return null;
	}



	@Override
	public String getDescription() {
	
		try {
			// Same text as describe, but any failure is printed and the plain eventId is returned.
			if (isExpired())
			{
				String caption = eventId + "@" + recurrenceId.toMillis(false);
				Log2.debug(TAG, "VEvent " + caption);
				return caption;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return eventId;
	}

	public void requestCommit() 
	{
		// changed is also set, so run returns true after detaching the event.
		committing = true;
		changed = true;
	}



	@Override
	public Item[] getEntities() throws Exception
	{
		// Parses lazily before returning a snapshot array of the entities.
		loadFromEvent();
		return properties.toArray(new Item[properties.size()]); 
	}



	@Override
	public Item nextEntity(Item entity) throws Exception 
	{
		Item myEntity = null;
		// Interfaces are tested in this order, so an item implementing several gets the first
		// matching type. An unknown item returns null and leaves changed untouched.
		if (entity instanceof MethodItem) 
		{
			myEntity = new SyncAlarm(entity, event);
			this.properties.add(myEntity);
		}
		else if (entity instanceof NamedItem) 
		{
			myEntity = new SyncAttendee(entity, event);
			this.properties.add(myEntity);
			attendeeEntities.add((SyncAttendee) myEntity);
		}
		else if (entity instanceof FlaggedItem) 
		{
			myEntity = new FlagEntityImpl(entity);
			this.properties.add(myEntity);
		}
		else if (entity instanceof TimedItem) 
		{
			myEntity = new SingleTimeEntity(entity);
			this.properties.add(myEntity);
		}
		else if (entity instanceof SummaryItem) 
		{
			myEntity = new SyncItem(entity);
			this.properties.add(myEntity);
		}
		else if (entity instanceof TimestampListItem) 
		{
			myEntity = new TimeListEntity(entity);
			this.properties.add(myEntity);
		}
		else if (entity instanceof WeightedItem) 
		{
			myEntity = new VersionedKeyEntity(entity);
			this.properties.add(myEntity);
		}
		
		changed |= myEntity != null;
		
		return myEntity;
	}

	@Override
	public String caption() {
		return uid;
	}

	public void fixRecurrenceId()
	{
		// Marks the exception as originally all-day and reduces the recurrence id to a date. In
		// UTC or without a zone, a clock time past noon moves to the next day, so 18:00 on day 4
		// becomes day 5. In other zones the local date is kept and relabelled UTC.
		if (recurrenceId != null)
		{
			Log2.debug(TAG, "original recurrenceid: " + new Date(recurrenceId.toMillis(false)).toGMTString() + "  " + recurrenceId.timezone);
			addBoolean("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ORIG_ALLDAY", true);
			if (recurrenceId.allDay || recurrenceId.timezone == null || recurrenceId.timezone.equals("UTC"))
			{
				if (!recurrenceId.allDay && (recurrenceId.hour != 0 || recurrenceId.minute != 0 || recurrenceId.second != 0))
				{
					int month = recurrenceId.month;
					int day = recurrenceId.monthDay + (recurrenceId.hour > 12 ? 1 : 0);
					int year = recurrenceId.year;

					recurrenceId.clear("UTC");
					recurrenceId.set(day, month, year);
					// Normalizing rolls a day past the month's end into the next month.
					recurrenceId.normalize(false);
					
					Log2.debug(TAG, "fixed recurrenceid: " + new Date(recurrenceId.toMillis(false)).toGMTString());
				}
				else
				{
					recurrenceId.allDay = true;
				}
			}
			else
			{
				int month = recurrenceId.month;
				int day = recurrenceId.monthDay;
				int year = recurrenceId.year;

				recurrenceId.clear("UTC");
				recurrenceId.set(day, month, year);
				
				Log2.debug(TAG, "fixed recurrenceid: " + new Date(recurrenceId.toMillis(false)).toGMTString());
			}
		}
	}

	@Override
	public String tooltip() 
	{
		return eventId;
	}

	@Override
	public boolean isExpired() throws Exception
	{
		// Parses the event first, so recurrence ids read from RECURRENCE-ID or the cancelled-event
		// placeholder are taken into account.
		loadFromEvent();
		return recurrenceId != null;
	}

}

/*
 * Maps one VTODO component of a parsed calendar to and from a list of typed sync entities held in
 * `properties`. The calls `getEntities`, `isExpired`, `describe` and `getDescription` each run
 * `parseTodo` first. It reads the VTODO's properties into entities once, guarded by `loaded`, and
 * never for an adapter whose `status` is 6. Entities come in through `attach`/`nextEntity` and set
 * `changed`. `run` then clears the managed VTODO properties and rebuilds them from the entities,
 * stamps DTSTAMP and SEQUENCE, and sets `status` to 6. `deleted`, `changed` and `status` together
 * decide what `run` does and what `isValid` reports.
 */
package calendar.sync;

import android.text.TextUtils;
import android.text.format.Time;

import app.calendar.entity.FlagEntityImpl;
import app.calendar.entity.SingleTimeEntity;
import app.calendar.entity.SyncItem;
import app.calendar.entity.TimeListEntity;
import app.calendar.entity.VersionedKeyEntity;
import app.sync.log.Log2;
import norvavo.parser.CalendarFactory;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.VCardException;
import app.visit.CancelFlag;
import app.visit.EntityContainer;
import h.a.x.entity.Item;
import h.a.x.entity.event.ActiveItem;
import h.a.x.entity.event.FlaggedItem;
import h.a.x.entity.event.SummaryItem;
import h.a.x.entity.event.TimedItem;
import h.a.x.entity.event.TimestampListItem;
import h.a.x.entity.event.WeightedItem;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.dmfs.norvavo.icalendar.DateTimeEntity;
import org.dmfs.norvavo.icalendar.DateTimeListEntity;
import org.dmfs.norvavo.icalendar.TextEntity;
import org.dmfs.norvavo.icalendar.UnescapedTextEntity;
import org.dmfs.norvavo.icalendar.VCalendar;
import org.dmfs.norvavo.icalendar.VEvent;
import org.dmfs.norvavo.icalendar.VTodo;
import org.dmfs.utils.StringUtils;

public class VTodoAdapter
extends CalendarEntry
implements ActiveItem {

	private static final String LOG_TAG = "org.dmfs.icalendaradapter.VTodoAdapter";

	/**
	 * Group 1 captures everything after a "mailto:" prefix in any case; `find` is unanchored, so
	 * the prefix may appear anywhere in the value, as "MAILTO:x" yields "x".
	 */
	private static final Pattern MAILTO_PATTERN = Pattern.compile("[Mm][Aa][Ii][Ll][Tt][Oo]:(.*)");
	/**
	 * Matches a BYMONTHDAY value from 32 to 99 or with three or more digits, as ";BYMONTHDAY=32"
	 * or ";bymonthday=100"; ";BYMONTHDAY=31" does not match.
	 */
	private static final Pattern invalidByMonthDayPattern = Pattern.compile(";[Bb][Yy][Mm][Oo][Nn][Tt][Hh][Dd][Aa][Yy]=3[2-9]|;[Bb][Yy][Mm][Oo][Nn][Tt][Hh][Dd][Aa][Yy]=[4-9][0-9]|;[Bb][Yy][Mm][Oo][Nn][Tt][Hh][Dd][Aa][Yy]=[0-9]{3,}");
	/**
	 * Finds a rule part whose value is empty, such as "FREQ=;" in the middle or a trailing
	 * "UNTIL=".
	 */
	private static final Pattern emptyValuePattern = Pattern.compile("=;|=$");
	/**
	 * Finds a COUNT made only of zeros, either followed by ';' or as the last part after ';', so
	 * "FREQ=DAILY;COUNT=0" matches and "COUNT=10" does not.
	 */
	private static final Pattern zeroCountPattern = Pattern.compile("[Cc][Oo][Uu][Nn][Tt]=0+;|;[Cc][Oo][Uu][Nn][Tt]=0+$");
	/**
	 * Requires "FREQ=" followed by one of the letters S, M, H, D, W or Y in either case, as in
	 * "FREQ=DAILY".
	 */
	private static final Pattern freqPattern = Pattern.compile("[Ff][Rr][Ee][Qq]=[SMHDWYsmhdwy]");

	/**
	 * Set at the start of `parseTodo` so the VTODO is read into entities at most once per adapter.
	 */
	private boolean loaded = false;
	private final List<SyncAttendee> pendingEntries = new ArrayList<SyncAttendee>();
	/**
	 * Returned by `size2`; `run` skips committing when it is 4, and the value 6 blocks parsing and
	 * makes `isValid` false.
	 */
	private int status = 5;
	private ActiveItem parentSyncClass = null;
	private VCalendar calendar = null;
	private VTodo todo = null;
	private String sourceId=null;
	private String etag=null;
	private boolean deleted = false;
	private boolean changed = false;
	public String timezone;
	public String organizer=null;
	private Time recurrenceId=null;
	private boolean useUtc=false;

	/**
	 * Wraps a VTODO that already exists in `calendar`; parsing is deferred until entities or the
	 * description are requested.
	 */
	public VTodoAdapter(VCalendar calendar, VTodo todo, String sourceId,
			String etag,int status) {

      	this.sourceId=sourceId;
		this.etag = etag;
		this.calendar = calendar;
		this.todo = todo;
		this.status=status;
	  	Log2.debug(LOG_TAG, "create Vtodo from source: "+this.sourceId+" status: "+this.status+" etag: "+etag);
	}

	public VTodoAdapter(Item parent, VCalendar calendar)
	throws Exception {

		// Both the type check here and the casts below need the parent to be an `ActiveItem`.
		if (!isCompatible(parent))
			throw new IOException("incompatible syncClass");

		// The parent's description becomes this entry's source id, so `matches` later compares
		// equal for the two.
		sourceId=((ActiveItem)parent).describe();
		this.calendar = calendar;

		if (todo == null) {
			todo = (VTodo)CalendarFactory.create("VTODO", 29);
			changed = true;
		}
		// The new component is added to the calendar before any properties exist; `run` fills it
		// later.
		this.calendar.addComponent(todo);
		// Status 6 keeps `parseTodo` from reading the empty VTODO back over the entities copied by
		// `attach`.
		status=6;

		// Copies each of the parent's entities through `nextEntity`, which leaves `changed` true.
		attach(parent);
		
	  	Log2.debug(LOG_TAG, "create VEvent from SyncClass status: "+this.status);
	}



	@Override
	public String key() {
		return etag;
	}

	@Override
	public String findValue(String key) {
		return null;
	}

	@Override
	public void writeEntry(String key, String value) {
	}

	@Override
	public void addEntities(List<Item> entities) {
	}

	/**
	 * True only for 0 and 1: for 3, 3 & 1 is 1, which differs from 3.
	 */
	@Override
	public boolean hasFlag(int flag) {
		return (flag & 1) == flag;
	}

	@Override
	public boolean matches(Item another) throws Exception {
		// Both sides must be `ActiveItem`s with equal descriptions, which include "@millis" when a
		// recurrence id exists.
		return isCompatible(another) && TextUtils.equals(describe(), another.describe());
	}

	@Override
	public boolean run(CancelFlag flag) throws Exception {

		// A deleted entry only removes its component; both flags are cleared, so the return value
		// then depends on whether `status` is 6.
		if (deleted) {
			if (calendar != null && todo != null) {
				calendar.removeComponent(todo);
			}
			deleted=false;
			changed=false;
		}
		else if (status != 4) {

			// collect the dirty flags of the entries
			for (Item item : properties)
				changed |= (item instanceof SyncItem) ? ((SyncItem)item).synced : ((item instanceof VersionedKeyEntity) ? ((VersionedKeyEntity)item).dirty : (item instanceof FlagEntityImpl) ? ((FlagEntityImpl)item).loaded : ((item instanceof SingleTimeEntity) ? ((SingleTimeEntity)item).loaded : ((item instanceof TimeListEntity) ? ((TimeListEntity)item).loaded : false)));

			if (changed) {
			      Log2.debug(LOG_TAG, "committing VEvent " + sourceId);

				// Every property the loop below can write is removed first, so rewriting never
				// duplicates it; UID, DTSTAMP and SEQUENCE are kept and replaced separately.
				todo.removePropertiesByName("SUMMARY");
		      todo.removePropertiesByName("DESCRIPTION");
		      todo.removePropertiesByName("CLASS");
		      todo.removePropertiesByName("DTSTART");
		      todo.removePropertiesByName("DURATION");
		      todo.removePropertiesByName("DUE");
		      todo.removePropertiesByName("LOCATION");
		      todo.removePropertiesByName("RECURRENCE-ID");
		      todo.removePropertiesByName("STATUS");
		      todo.removePropertiesByName("PERCENT-COMPLETE");
		      todo.removePropertiesByName("COMPLETED");
		      todo.removePropertiesByName("CREATED");
		      todo.removePropertiesByName("LAST-MODIFIED");
		      todo.removePropertiesByName("PRIORITY");
		      todo.removePropertiesByName("RRULE");
		      todo.removePropertiesByName("EXDATE");
		      todo.removePropertiesByName("RDATE");
		      todo.removePropertiesByName("X-PINNED");

		      for (Item item : properties) {

					if(item instanceof SyncItem) {

						SyncItem entity = ((SyncItem) item);
																
			        	if("org.dmfs.sync.entities.calendar.SyncTextValue:TITLE".equals(entity.key)) {
			        		if(!TextUtils.isEmpty(entity.token)) {
			        			todo.addProperty(VTodo.createEntity("", "SUMMARY", entity.token));
			        		}
			        	} else if("org.dmfs.sync.entities.calendar.SyncTextValue:DESCRIPTION".equals(entity.key)) {
			        		if(!TextUtils.isEmpty(entity.token)) {
			        			String value = (entity.token != null) ? entity.token : "";
			        			todo.addProperty(VTodo.createEntity("", "DESCRIPTION", value));
			        		}
			        	} else if("org.dmfs.sync.entities.calendar.SyncTextValue:ORGANIZER".equals(entity.key)) {
			        		if(!TextUtils.isEmpty(entity.token)) {
			        			// The organizer is only kept in the field; no ORGANIZER property
			        			// is written back here.
			        			if(TextUtils.isEmpty(organizer) || !organizer.equals(entity.token)) {
			        				organizer=entity.token;
			        			}
			        		}
			        	} else if("org.dmfs.sync.entities.calendar.SyncTextValue:LOCATION".equals(entity.key)) {
			        		if(!TextUtils.isEmpty(entity.token)) {
			        			todo.addProperty(VTodo.createEntity("", "LOCATION", entity.token));
			        		}
			        	} else if("org.dmfs.sync.entities.calendar.SyncTextValue:DURATION".equals(entity.key)) {
			        		if(!TextUtils.isEmpty(entity.token)) {
			        			todo.addProperty(VTodo.createEntity("", "DURATION", entity.token));
			        		}
			        	} else if("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE".equals(entity.key)) {
			        		// the time zone is not written back
			        	} else if("org.dmfs.sync.entities.calendar.SyncTextValue:RRULE".equals(entity.key)) {
			        		if(!TextUtils.isEmpty(entity.token)) {

			        			// one RRULE property per line
			        			for(String item2:entity.token.toUpperCase(Locale.ENGLISH).split("\n")) {
				        			todo.addProperty(VEvent.createEntity("", "RRULE", item2));
				        		}
			        		}
			        	}

						// Clearing the flag keeps the next dirty scan from counting this entity
						// again.
						entity.synced=false;

			        } else if(item instanceof SingleTimeEntity) {

			        	SingleTimeEntity entity = ((SingleTimeEntity)item);

			        	if("org.dmfs.sync.entities.calendar.SyncTimeValue:START".equals(entity.key)) {
			        		Time dtstart = entity.time;
			        		if (useUtc) {
								dtstart.switchTimezone("UTC");
							}

			        		todo.addProperty(VTodo.createEntity("", "DTSTART", entity.time));
			        	} else if("org.dmfs.sync.entities.calendar.SyncTimeValue:DUE".equals(entity.key)) {
			        		Time dtend = entity.time;

			        		todo.addProperty(VTodo.createEntity("", "DUE", dtend));
			        	} else if("org.dmfs.sync.entities.calendar.SyncTimeValue:COMPLETED".equals(entity.key)) {
			        		todo.addProperty(VTodo.createEntity("", "COMPLETED", entity.time));
			        	} else if("org.dmfs.sync.entities.calendar.SyncTimeValue:CREATED".equals(entity.key)) {
			        		todo.addProperty(VTodo.createEntity("", "CREATED", entity.time));
			        	} else if("org.dmfs.sync.entities.calendar.SyncTimeValue:MODIFIED".equals(entity.key)) {
			        		todo.addProperty(VTodo.createEntity("", "LAST-MODIFIED", entity.time));
			        	} else if("org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID".equals(entity.key)) {
			        		// The recurrence id is not added in this loop; it is written after the
			        		// loop, and only when the entry is an instance.
			        		this.recurrenceId=entity.time;
			        	}
			        	entity.loaded=false;

					} else if ((item instanceof TimeListEntity)) {
						TimeListEntity entity = ((TimeListEntity)item);
			        	if("org.dmfs.sync.entities.calendar.SyncTimeListValue:RDATE".equals(entity.key)) {
			        		if (entity.times != null && entity.times.size()>0) {
								// one RDATE property per date
								for(Time rdate:entity.times) {
									// Each date gets its own one-element list, so every RDATE
									// property holds exactly one time.
									List<Time> rdate2=new ArrayList<Time>();
									rdate2.add(rdate);
									todo.addProperty(VEvent.createEntity("", "RDATE", rdate2));
								}
				            }
			        	} else if("org.dmfs.sync.entities.calendar.SyncTimeListValue:EXDATE".equals(entity.key)) {
			        		if (entity.times != null && entity.times.size()>0) {
				            	for(Time exdate:entity.times) {
				            		List<Time> exdate2=new ArrayList<Time>();
				            		exdate2.add(exdate);
				            		todo.addProperty(VEvent.createEntity("", "EXDATE", exdate2));
				            	}
				            }
			        	}
			        	entity.loaded = false;

			        } else if (item instanceof VersionedKeyEntity) {

			        	VersionedKeyEntity entity = ((VersionedKeyEntity)item);

			        	if("org.dmfs.sync.entities.calendar.SyncIntValue:PRIVACY".equals(entity.key)) {
			        		String value="";
			        		// Uses the same codes as `parseTodo`'s CLASS mapping; any other value
			        		// leaves `value` empty and no CLASS is written.
			        		switch(entity.sequence) {
			        		case 1:
			        			value="PRIVATE";
			        			break;
			        		case 0:
			        			value="PUBLIC";
			        			break;
			        		case 2:
			        			value="CONFIDENTIAL";
			        			break;
			        		}
			        		if(!TextUtils.isEmpty(value)) {
			        			todo.addProperty(VTodo.createEntity("", "CLASS", value));
			        		}
			        	}
			        	else if("org.dmfs.sync.entities.calendar.SyncIntValue:STATUS".equals(entity.key)) {
			        		String value="";
			        		Log2.debug(LOG_TAG, "event status is "+entity.sequence);
			        		// Mirrors `parseTodo`'s STATUS codes; an unmapped code writes no
			        		// STATUS property.
			        		switch(entity.sequence) {
			        		case 1:
			        			value="IN-PROCESS";
			        			break;
			        		case 0:
			        			value="NEEDS-ACTION";
			        			break;
			        		case 3:
			        			value="CANCELLED";
			        			break;
			        		case 2:
			        			value="COMPLETED";
			        			break;
			        		}
			        		if(!TextUtils.isEmpty(value)) {
			        			todo.addProperty(VTodo.createEntity("", "STATUS", value));
			        		}
			        	}
			        	else if("org.dmfs.sync.entities.calendar.SyncIntValue:PERCENT_COMPLETE".equals(entity.key)) {
			        		// Written without clamping, unlike on read, where values are limited
			        		// to 0–100.
			        		todo.addProperty(VTodo.createEntity("", "PERCENT-COMPLETE", Integer.toString(entity.sequence)));
			        	}
			        	else if("org.dmfs.sync.entities.calendar.SyncIntValue:PRIORITY".equals(entity.key)) {
			        		// Written without clamping, unlike on read, where values are limited
			        		// to 0–9.
			        		todo.addProperty(VTodo.createEntity("", "PRIORITY", Integer.toString(entity.sequence)));
			        	}
			        	entity.dirty=false;

			        } else if (item instanceof FlagEntityImpl) {

			        	FlagEntityImpl flagEntity = ((FlagEntityImpl)item);

			        	if("x-pinned".equals(flagEntity.key)) {
			        		if (flagEntity.flag) { // the flag is only added if it is true
			        			todo.addProperty(VTodo.createEntity("", "X-PINNED", "true"));
			        		}
						}
			        	// Resetting `loaded` clears this entity's pending flag for the next dirty
			        	// scan.
			        	flagEntity.loaded=false;
		        	} else {

		        	  Log2.debug(LOG_TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!unknown entity type "+item.describe());
		        	}
		      }

		      // update timestamp
					Time now=new Time("UTC");
					now.setToNow();
					// DTSTAMP is set to the current UTC time on every commit.
					todo.replaceProperty(VTodo.createEntity("", "DTSTAMP", now));

					// A missing or unparsable SEQUENCE counts as 0, so it is written as 1; "3"
					// becomes "4".
					if (sourceId != null) {
						VCardProperty sequence = todo.getFirstProperty("SEQUENCE");
						int sequencenumber = 0;
						if(sequence!=null) {
							try {
								sequencenumber = Integer.parseInt(((TextEntity) sequence).getText());
							}catch(Exception ex) {
							  ex.printStackTrace();
							}
						}
						todo.replaceProperty(VTodo.createEntity("", "SEQUENCE", Integer.toString(sequencenumber + 1)));
					}

					// `isExpired` may run `parseTodo` here; the id is converted in place to UTC
					// before being written.
					if (isExpired() && recurrenceId!=null) {

						// the recurrence id is written in UTC
						if (!recurrenceId.timezone.equals("UTC")) {
							recurrenceId.switchTimezone("UTC");
						}
		        todo.replaceProperty(VTodo.createEntity("", "RECURRENCE-ID", recurrenceId));
				  	}

				  	// Marks the entry as written, which stops later parsing and makes `isValid`
				  	// return false.
				  	status=6;
			}
		}

		// return true if something has been done to the entry
		boolean retval=changed || status == 6;
		// Reset so the next `run` starts from only the entities' own dirty flags.
		changed=false;
		return retval;
	}

	@Override
	public int size2() {
		return status;
	}

	@Override
	public void attach(Item another)
	throws Exception {

		if (!(another instanceof ActiveItem))
			throw new IOException("incompatible syncclass");

		changed = true;

		// `another` must also be an `EntityContainer`, because its entities are read through that
		// type.
		for (Item item : ((EntityContainer)another).getEntities())
			nextEntity(item);
	}

	@Override
	public void setUid(String uid) throws VCardException {
		// Without a component this does nothing and `uid` keeps its old value.
		if (todo != null) {
			todo.replaceProperty(VTodo.createEntity("", "UID", uid));
			this.uid = uid;
		}
	}

	@Override
	public boolean hasEntity(int type) {
		// True only for 0, 1, 4 and 5; for 2, 2 & 5 is 0, which differs from 2.
		return (type & 5) == type;
	}

	@Override
	public String getTzid() {
		String tzid = null;

		// The last TIMEZONE entity wins, but a true IS_ALLDAY flag ends the loop with null, even
		// if a TIMEZONE entity follows.
		for (Item item : properties)

			if (item instanceof SyncItem) {
			{
				SyncItem value=(SyncItem)item;
				if("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE".equals(value.key)) {
					tzid = value.token;
				}
			}
			} else if (item instanceof FlagEntityImpl) {

				FlagEntityImpl entity=(FlagEntityImpl)item;
				if("org.dmfs.sync.entities.calendar.SyncBoolValue:IS_ALLDAY".equals(entity.key) && entity.flag == true) {
					tzid = null;
					break;
				}
			}

		return tzid;
	}

	@Override
	public boolean isValid() {

		// Valid only when nothing is pending or just written and every entity reports itself
		// valid.
		boolean valid = (!deleted && !changed && status != 6);
		for (Item item : properties)
			valid &= item.isValid();

		if (valid) {
			// Dropping the component and calendar means later `parseTodo` and `setUid` calls no
			// longer act on them.
			todo = null;
			calendar = null;
		}

		return valid;
	}

	@Override
	public boolean isRelatedTo(Item another)
	throws Exception {
		// `another` must be an `ActiveItem` whose `size2` is 1 and whose key equals this entry's
		// etag.
		return another.size2() == 1 && matches(another) && TextUtils.equals(etag, ((ActiveItem)another).key());
	}

	@Override
	public void resetState() {
		// Status 1 is set only when no uncommitted change exists.
		if (!changed)
			status = 1;
	}

	@Override
	public String describe() {
    	// An instance gets its recurrence id appended, so source id "x" with an id at 1000 ms
    	// yields "x@1000".
    	if(isExpired())
    	{
  		  Log2.debug(LOG_TAG, "VTODO " +  sourceId + "@"+ recurrenceId.toMillis(false));
  		  	return sourceId + "@"+ recurrenceId.toMillis(false);
    	}
    	else {
    		return sourceId;
    	}
	}

	@Override
	public void removeEntity(Item entity) {

		if (properties.contains(entity))
			 properties.remove(entity);

			// Any non-null argument marks the entry changed, even one that was not in the list.
			changed |= entity != null;
	}

	public void parseTodo() throws SyncException {

	    // Parsing needs a component, skips entries built from a parent (status 6), and happens
	    // once.
	    if (todo!=null && this.status!=6 && !loaded) {


	        if(TextUtils.isEmpty(etag)) {
	        	// An empty etag falls back to the calendar's product id, which `key` and
	        	// `isRelatedTo` then compare.
	        	etag=calendar.getProdId();
	        }

	    	// Set before reading, so an exception such as a non-numeric PRIORITY leaves the entry
	    	// marked as parsed and it is not retried.
	    	loaded=true;
	        Integer privacy=null;
	        // This local holds the mapped STATUS code; it is separate from the `status` field.
	        int status=0;
	        Time dtstart = null;
	        Time dtend = null;
	        Time completed = null;
	        String duration=null;
	        List<Time> exdate=null;
	        List<Time> rdate=null;
	        List<String> rrule=null;
	        boolean pinned=false;

	        for (VCardProperty property : todo.getProperties()) {

				if("DTSTART".equalsIgnoreCase(property.getName())) {
					dtstart = ((DateTimeEntity)property).getTime();
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:START", dtstart);
					// The zone of whichever of DTSTART or DUE comes first sets `timezone` and the
					// one TIMEZONE entity.
					if(timezone==null)
					{
						timezone=dtstart.timezone;
						addString("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE", timezone);
					}
				}
				else if("DUE".equalsIgnoreCase(property.getName())) {
					dtend = ((DateTimeEntity)property).getTime();
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:DUE", dtend);
					if(timezone==null)
					{
						timezone=dtend.timezone;
						addString("org.dmfs.sync.entities.calendar.SyncTextValue:TIMEZONE", timezone);
					}
				}
				else if ("CREATED".equalsIgnoreCase(property.getName())) {
					Time time = ((DateTimeEntity)property).getTime();
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:CREATED", time);
				}
				else if ("COMPLETED".equalsIgnoreCase(property.getName())) {
					completed = ((DateTimeEntity)property).getTime();
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:COMPLETED", completed);
				}
				else if ("LAST-MODIFIED".equalsIgnoreCase(property.getName())) {
					Time time = ((DateTimeEntity)property).getTime();
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:MODIFIED", time);
				}
				else if ("DURATION".equalsIgnoreCase(property.getName())) {
					duration = new String(((TextEntity)property).getText());
				}
				else if("DESCRIPTION".equalsIgnoreCase(property.getName())) {
					String value = new String(((TextEntity)property).getText());
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:DESCRIPTION", value);
				}
				else if ("UID".equalsIgnoreCase(property.getName())) {
					this.uid = new String(((TextEntity)property).getText());
				}
				else if ("EXDATE".equalsIgnoreCase(property.getName())) {
					if (exdate == null) {
						exdate = new ArrayList<Time>();
					}
					// All EXDATE properties are merged into one list and added as one entity after
					// the loop.
					exdate.addAll(((DateTimeListEntity)property).getTimes());
				}
				else if ("RECURRENCE-ID".equalsIgnoreCase(property.getName())) {
					this.recurrenceId = ((DateTimeEntity)property).getTime();
					addTime("org.dmfs.sync.entities.calendar.SyncTimeValue:RECURRENCE_ID", recurrenceId);
				}
	            else if ("SUMMARY".equalsIgnoreCase(property.getName())) {
					String value = new String(((TextEntity)property).getText());
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:TITLE", value);
				}
				else if ("RRULE".equalsIgnoreCase(property.getName())) {

					// strip blanks and a negative COUNT
					String rule=new String(((UnescapedTextEntity)property).getText().replaceAll(" ", "").replaceFirst("\\b[Cc][Oo][Uu][Nn][Tt]=-\\d+", ""));

					if (rule.contains(";;")) {
				        Log2.debug(LOG_TAG, "old rule: "+rule);
						rule=rule.replaceAll(";;+", ";");
				        Log2.debug(LOG_TAG, "new rule: "+rule);
					}

					// Only an upper-case "RRULE:" prefix is stripped, because `startsWith` is
					// case-sensitive.
					if (rule.startsWith("RRULE:")) {
						rule=rule.substring(6);
					}

					// rules that are too short, have no FREQ, contain '#', an invalid BYMONTHDAY or an empty value are dropped
					if (rule.length()>5  && VTodoAdapter.freqPattern.matcher(rule).find() && !rule.contains("#") && !VTodoAdapter.invalidByMonthDayPattern.matcher(rule).find() && !VTodoAdapter.emptyValuePattern.matcher(rule).find()) {
						// a zero COUNT is removed from the rule
						Matcher m = VTodoAdapter.zeroCountPattern.matcher(rule);

						// "FREQ=DAILY;COUNT=0" becomes "FREQ=DAILY", unless broken events are
						// reported, in which case parsing stops with a `SyncException`.
						if (m.find()) {
							if (CalDavSyncAdapter.reportBrokenEvents) {
								throw new SyncException("invalid RRULE '"+rule+"' in '"+sourceId+"'");
							}
							Log2.debug(LOG_TAG, "removing zero count in '"+rule+"'");
							rule = m.replaceFirst("");
							Log2.debug(LOG_TAG, "fixed RRULE '"+rule+"'");
						}
						if(rrule==null) {
							rrule=new ArrayList<String>();
						}
						// Rules are collected and joined with newlines into one RRULE entity,
						// which `run` splits again.
						rrule.add(rule);
					}
				}
				else if ("RDATE".equalsIgnoreCase(property.getName())) {
					if(rdate == null) {
						rdate=new ArrayList<Time>();
					}
					DateTimeListEntity dateTimeListEntity = (DateTimeListEntity)property;
					rdate.addAll(dateTimeListEntity.getTimes());
				}
				else if("LOCATION".equalsIgnoreCase(property.getName())) {
					String value = new String(((TextEntity)property).getText());
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:LOCATION", value);
				}
				else if ("ORGANIZER".equalsIgnoreCase(property.getName())) {
					organizer = new String(((TextEntity)property).getText());
					// A non-empty EMAIL parameter replaces the text value before the mailto prefix
					// is stripped.
					String email=((TextEntity)property).getProperty("EMAIL");
					if(!TextUtils.isEmpty(email))
					{
				        organizer = email;
					}

					Matcher matcher = MAILTO_PATTERN.matcher(organizer);
			        if (matcher.find()) {
			        	organizer = matcher.group(1);
			        }
		              Log2.debug(LOG_TAG, "loaded organizer: "+organizer);
					addString("org.dmfs.sync.entities.calendar.SyncTextValue:ORGANIZER", organizer);
				}
				else if("CLASS".equalsIgnoreCase(property.getName())) {
					TextEntity textEntity = (TextEntity)property;
					if("PRIVATE".equalsIgnoreCase(textEntity.getText()))
					{
						privacy = 1;
					}
					else if("PUBLIC".equalsIgnoreCase(textEntity.getText()))
					{
						privacy = 0;
					}
					else if("CONFIDENTIAL".equalsIgnoreCase(textEntity.getText()))
					{
						privacy = 2;
					}
					// An unrecognised CLASS value keeps the default, null.
					addInt("org.dmfs.sync.entities.calendar.SyncIntValue:PRIVACY", privacy);
				}
				else if("STATUS".equalsIgnoreCase(property.getName())) {
					TextEntity textEntity = (TextEntity)property;
					// An unrecognised STATUS keeps 0, the same code as NEEDS-ACTION.
					if("IN-PROCESS".equalsIgnoreCase(textEntity.getText()))
					{
						status = 1;
					}
					else if("NEEDS-ACTION".equalsIgnoreCase(textEntity.getText()))
					{
						status = 0;
					}
					else if("CANCELLED".equalsIgnoreCase(textEntity.getText()))
					{
						status = 3;
					}
					else if("COMPLETED".equalsIgnoreCase(textEntity.getText()))
					{
						status = 2;
					}
				}
				else if("PERCENT-COMPLETE".equalsIgnoreCase(property.getName())) {

					String temp=((TextEntity)property).getText();
					// Clamped to 0–100, so "150" gives 100 and "-5" gives 0; non-numeric text
					// throws `NumberFormatException`.
					int val =Math.max(0, Math.min(100, Integer.parseInt(temp)));

					addInt("org.dmfs.sync.entities.calendar.SyncIntValue:PERCENT_COMPLETE", val);
				}
				else if("PRIORITY".equalsIgnoreCase(property.getName())) {

						String temp=((TextEntity)property).getText();
						// Clamped to 0–9, so "12" gives 9.
						int val =Math.max(0, Math.min(9, Integer.parseInt(temp)));

						addInt("org.dmfs.sync.entities.calendar.SyncIntValue:PRIORITY", val);
				}
				else if("X-PINNED".equalsIgnoreCase(property.getName())) {
					// Only "true" in any case counts as pinned.
					pinned = Boolean.parseBoolean(((TextEntity)property).getText());
				}
	    }

			if (dtstart != null && dtend != null) {
				// align the all-day flag of DTSTART with the one of DUE
				if (dtend.allDay != dtstart.allDay) {
					// With an all-day DUE, DTSTART becomes an all-day date in UTC, keeping its
					// day, month and year; otherwise it takes DUE's zone, and so does `timezone`.
					if (dtend.allDay) {
						dtstart.set(dtstart.monthDay, dtstart.month, dtstart.year);
						dtstart.timezone = "UTC";
					} else {
						dtstart.allDay = false;
						dtstart.timezone = dtend.timezone;
						timezone = dtend.timezone;
					}
					dtstart.normalize(false);
					
					Log2.warn(LOG_TAG, "all day flags don't match, fixed dates: due: "+dtend+" start: "+dtstart);
				}

				// DTSTART must not be after DUE
				if (dtend.before(dtstart)) {
					// DTSTART is moved to the DUE time, so the start never lies after the due
					// date.
					dtstart.set(dtend);
					Log2.warn(LOG_TAG, "due was < dtstart, changed to due: "+dtend+" start: "+dtstart);
				}
			}

			// always set flag
        addBoolean("x-pinned", pinned);

			// DURATION is only kept together with a DTSTART.
			if (dtstart!=null && duration!=null) {
				addString("org.dmfs.sync.entities.calendar.SyncTextValue:DURATION", duration);
			}

			if (exdate != null){
				addTimes("org.dmfs.sync.entities.calendar.SyncTimeListValue:EXDATE", exdate);
			}

			if(rdate != null) {
				addTimes("org.dmfs.sync.entities.calendar.SyncTimeListValue:RDATE", rdate);
			}

			if(rrule != null) {
				addString("org.dmfs.sync.entities.calendar.SyncTextValue:RRULE", StringUtils.joinWith("\n", rrule));
			}

			Time now = new Time();
			now.setToNow();
			// A STATUS entity is always added: a COMPLETED time before now forces code 2, the
			// COMPLETED code, and otherwise the parsed code is used, which is 0 when no STATUS
			// property was read.
			addInt("org.dmfs.sync.entities.calendar.SyncIntValue:STATUS", (completed != null && completed.before(now)) ? 2 : status);
	    }
	}

	@Override
	public Item previousEntity(Item item) throws Exception {

		// Returns the first stored entity that matches `item`, or null when none does.
		for (Item entity : properties)

			if (entity.matches(item))
				return entity;

		return null;
	}

	@Override
	public String getDescription() {
	    // Gives the same result as `describe`.
	    if(isExpired())
	    {
			Log2.debug(LOG_TAG, "VTodo " +  sourceId + "@"+ recurrenceId.toMillis(false));
			return sourceId + "@"+ recurrenceId.toMillis(false);
	    }
	    else {
	    	return sourceId;
	    }
	}

	/**
	 * The next `run` removes the component from the calendar.
	 */
	public void markDeleted() {
		deleted = true;
		changed = true;
	}

	@Override
	public Item nextEntity(Item item) throws Exception {

		Item entity = null;

		// The checks run in this order, so an item that implements several of these interfaces
		// gets the first matching wrapper; any other item is ignored and `changed` is left as it
		// was.
		if (item instanceof FlaggedItem)
			entity = new FlagEntityImpl(item);
		else if (item instanceof TimedItem)
			entity = new SingleTimeEntity(item);
		else if (item instanceof SummaryItem)
			entity = new SyncItem(item);
		else if (item instanceof TimestampListItem)
		  entity = new TimeListEntity(item);
		else if (item instanceof WeightedItem)
			entity = new VersionedKeyEntity(item);
		else return null;

		properties.add(entity);
		changed = true;

		return entity;
	}

	protected boolean isCompatible(Item item) {
		return item instanceof ActiveItem;
	}

	@Override
	public Item[] getEntities() throws SyncException {
		// Parsing first means the returned snapshot includes the VTODO's entities.
		parseTodo();
		return properties.toArray(new Item[properties.size()]);
	}

	@Override
	public String origin() {
		return sourceId;
	}

	@Override
	public boolean isExpired() {
    	// This triggers parsing as a side effect; a parse error is passed on, as parsing is not
    	// repeated.
    	try {
			parseTodo();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
    	return recurrenceId!=null;
	}
}

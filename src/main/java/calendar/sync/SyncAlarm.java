/*
 * Wraps one alarm of a calendar event so it can be compared with, and written back from, a generic
 * MethodItem. An instance is built either from another MethodItem, copying its action code and
 * minutes-before with status 6 marking it new, or from a parsed VALARM by decoding its ACTION and
 * TRIGGER. matches and isRelatedTo compare instances through the describe key. commit applies a
 * pending removal or rewrites the VALARM inside the parent event. isValid releases the event and
 * alarm only once status is no longer 6 and nothing is pending, so for new alarms commit has to
 * run first.
 */
package calendar.sync;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.io.IOException;
import java.text.ParseException;
import java.util.UUID;

import app.sync.log.Log2;
import norvavo.parser.CalendarFactory;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.ICalFormatException;
import norvavo.parser.exceptions.ICalParseException;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import h.a.x.entity.event.MethodItem;
import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.dmfs.norvavo.icalendar.LargeYearTime;
import org.dmfs.norvavo.icalendar.TextEntity;
import org.dmfs.norvavo.icalendar.VAlarm;
import org.dmfs.norvavo.icalendar.VEvent;
import org.dmfs.norvavo.icalendar.ICalDuration;

public class SyncAlarm implements MethodItem {

    // fields
    private int action; // VAlarm actions: 1 = display, 2 = email, -1 = none
    private int minutesBefore; // trigger time in minutes before event
    private int status; // sync state, 6 for new alarms, 1 after commit

    // non essential, but necessary fields
    public boolean removalPending = false;
    /**
     * Set by code outside this class; commit rewrites a loaded alarm only while this is true.
     */
    public boolean modified = false;
    /**
     * Parent event and the wrapped VALARM; alarm stays null for instances built from an Item until
     * commit creates one.
     */
    private VEvent event;
    private VAlarm alarm;

    /**
     * Builds a new alarm from another MethodItem. Status 6 lets commit write it even though
     * modified stays false. Throws IOException when the item is not a MethodItem.
     */
    public SyncAlarm(Item entity, VEvent event) throws IOException {

        if (!isCompatible(entity)) {
            throw new IOException("incompatible syncClass");
        }
        status = 6;
        this.event = event;
        this.attach(entity);
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAlarm", "create valarm : " + minutesBefore
                + "   " + action);
    }

    /**
     * Loads an alarm from a parsed VALARM; eventTime is used only for absolute triggers and
     * duration is not read. Properties other than ACTION and TRIGGER are ignored, and if ACTION is
     * absent action stays 0.
     */
    public SyncAlarm(VEvent parent, VAlarm valarm, int status, long eventTime, long duration)
            throws ParseException {
        alarm = valarm;
        event = parent;
        this.status = status;

        action = 0;
        for (VCardProperty field : valarm.getProperties()) {
            if ("ACTION".equalsIgnoreCase(field.getName())) {
                String text = ((TextEntity) field).getText();
                // AUDIO, DISPLAY, PROCEDURE and unrecognised values all collapse to 1, so commit
                // later writes them back as DISPLAY.
                if ("AUDIO".equalsIgnoreCase(text)) {
                    action = 1;
                } else if ("EMAIL".equalsIgnoreCase(text)) {
                    action = 2;
                } else if ("DISPLAY".equalsIgnoreCase(text)) {
                    action = 1;
                } else if ("PROCEDURE".equalsIgnoreCase(text)) {
                    action = 1;
                } else if ("NONE".equalsIgnoreCase(text)) {
                    action = -1;
                } else {
                    // default for unknown types
                    action = 1;
                }
                continue;
            } else if ("TRIGGER".equalsIgnoreCase(field.getName())) {
                String triggerString = new String(((TextEntity) field).getText());
                long triggerTime = 0;
                long millis = 1;
                // A value containing P is a relative duration, and dividing by minus one minute
                // flips its sign: if the parsed duration gives -900000 ms (15 minutes before the
                // start), minutesBefore becomes 15.
                if (triggerString.contains("P")) {
                    ICalDuration du = new ICalDuration();
                    du.parse(triggerString, true);
                    triggerTime = du.toMillis();
                    millis = -DateUtils.MINUTE_IN_MILLIS;
                } else {
                    // Otherwise the value is an absolute date-time, parsed with the device's
                    // current time zone. The gap to eventTime in minutes becomes minutesBefore,
                    // e.g. a trigger 30 minutes before the event gives 1800000 / 60000 = 30;
                    // triggers after eventTime give a negative count.
                    LargeYearTime yearTime = new LargeYearTime(Time.getCurrentTimezone());
                    yearTime.parse(triggerString);
                    triggerTime = eventTime - yearTime.toMillis(false);
                    millis = DateUtils.MINUTE_IN_MILLIS;
                }
                // Integer division drops partial minutes, truncating toward zero.
                minutesBefore = (int) (triggerTime / millis);
            }
        }
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAlarm", "valarm loaded: " + minutesBefore + "   " + action);
    }

    @Override
    public String describe() {
        // Key used by matches, built from the class name, the action, an x and the minutes. Action
        // 1 at 15 minutes gives a string ending in 1x15, so two alarms match only when both values
        // agree.
        return "org.dmfs.sync.entities.calendar.SyncAlarm" + Integer.toString(action) + "x"
                + Integer.toString(minutesBefore);
    }

    // add extra fields
    @Override
    public void attach(Item attached) {
        // Copies only the action code and the offset and leaves modified untouched; incompatible
        // items are silently ignored.
        if (isCompatible(attached)) {
            MethodItem ca = (MethodItem) attached;
            action = ca.getMethod();
            minutesBefore = ca.rank();
        }
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        // matches already compares describe strings; this additionally checks the other item's
        // getMethod against action directly.
        return matches(other) && (((MethodItem) other).getMethod() == action);
    }

    @Override
    public boolean matches(Item attached) throws Exception {
        if (!isCompatible(attached))
            return false;
        return this.describe().equals(attached.describe());
    }

    @Override
    public boolean isValid() {
        // Returns true and frees the event and alarm references only for a loaded or committed
        // alarm with nothing pending. Afterwards event is null, so commit returns false and a
        // later removal can no longer detach the VALARM.
        if (status != 6 && !removalPending && !modified) {
            event = null;
            alarm = null;
            return true;
        }
        return false;
    }

    protected boolean isCompatible(Item other) {
        return other instanceof MethodItem;
    }

    public boolean commit() throws ICalParseException, VCardException, ICalFormatException,
            InstantiationException {
        // Removal is checked first, so it wins over modifications and reports true even when there
        // was no VALARM to detach.
        if (removalPending) {
            Log2.debug("org.dmfs.sync.entities.calendar.SyncAlarm", "removing Alarm " + minutesBefore);
            if (event != null && alarm != null) {
                event.removeComponent(alarm);
            }
            removalPending = false;
            return true;
        }
        // Unchanged loaded alarms are skipped, while new ones with status 6 are written even
        // though modified is false.
        if ((!modified && (status != 6)) || event == null) {
            return false;
        }
        // With the adapter's removeZeroAlarms flag set, an alarm at the event start is never
        // written.
        if (CalDavSyncAdapter.removeZeroAlarms && (minutesBefore == 0)) {
            return false;
        }
        if (action == 2 || action == 3) {
            // these actions are not written to the event
            return false;
        }
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAlarm", "updating alarm " + minutesBefore);
        // Instances built from an Item have no VALARM yet, so one is created and attached to the
        // event here.
        if (alarm == null) {
            alarm = (VAlarm) CalendarFactory.create("VALARM", 29);
            event.addComponent(alarm);
        }
        // always remove all TRIGGERs
        for (VCardProperty p : alarm.getPropertiesByName("TRIGGER")) {
            alarm.removeProperty(p);
        }

        ICalDuration dur = new ICalDuration();
        // Uses long arithmetic; 15 minutes becomes -900000 ms, a trigger 15 minutes before the
        // start.
        dur.setFromMillis(-60L * 1000 * minutesBefore);

        TextEntity trigger = (TextEntity) VAlarm
                .createEntity("", "TRIGGER", dur.toString());
        trigger.setProperty("VALUE", "DURATION");
        alarm.addProperty(trigger);

        // set action
        switch (action) {
            // For -1, replaceProperty swaps the duration trigger just added for a fixed absolute
            // one and sets the default-alarm extension property.
            case -1:
                alarm.replaceProperty(VAlarm.createEntity("", "ACTION", "NONE"));
                // a disabled alarm gets a fixed trigger date in the past
                trigger = (TextEntity) VAlarm.createEntity("", "TRIGGER", "19760401T005545Z");
                trigger.setProperty("VALUE", "DATE-TIME");
                alarm.replaceProperty(trigger);
                alarm.replaceProperty(VAlarm.createEntity("", "X-APPLE-DEFAULT-ALARM", "TRUE"));
                break;

            // 0 (no ACTION found when loading) and 1 are both written as DISPLAY; other codes
            // leave any existing ACTION as it is.
            case 0:
            case 1:
                alarm.replaceProperty(VAlarm.createEntity("", "ACTION", "DISPLAY"));
                break;
        }

        // add a description if there is none
        if (alarm.getPropertiesByName("DESCRIPTION").size() == 0) {
            alarm.addProperty(VAlarm.createEntity("", "DESCRIPTION",
                    "Default Event Notification"));
        }
        // add a random alarm uid if there is none
        if (alarm.getPropertiesByName("X-WR-ALARMUID").size() == 0) {
            alarm.addProperty(VAlarm.createEntity("",
                    "X-WR-ALARMUID",
                    UUID.randomUUID().toString()));
        }

        // all ok
        modified = false;
        // Status 1 marks the alarm as committed, which lets isValid release it later.
        status = 1;
        return true;
    }

    /**
     * Only flags the alarm; the next commit detaches the VALARM.
     */
    public void markForRemoval() {

        Log2.debug("org.dmfs.sync.entities.calendar.SyncAlarm", "mark VAlarm for removal");
        removalPending = true;
    }

    // abstract API
    @Override
    public int getMethod() {
        // The MethodItem accessors expose the decoded action, the minutes-before and the status
        // code; key and findValue always return null.
        return action;
    }

    @Override
    public int rank() {
        return minutesBefore;
    }

    @Override
    public int size2() {

        return status;
    }

    @Override
    public String key() {
        return null;
    }

    @Override
    public boolean hasFlag(int flag) {
        // True only for flag 0, because masking any bit with 0 clears it.
        return (flag & 0) == flag;
    }

    @Override
    public String findValue(String role) {
        return null;
    }

}

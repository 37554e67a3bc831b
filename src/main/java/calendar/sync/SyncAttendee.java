/*
 * Wraps one ATTENDEE property of a calendar event and converts between the iCalendar PARTSTAT and
 * ROLE strings and Android CalendarContract attendee codes through four static lookup maps. An
 * instance is created either from another NamedItem or from a parsed ATTENDEE property. The
 * NamedItem path copies name, email, role, status and rsvp and marks the instance new and
 * modified. matches pairs instances by email through describe, and isRelatedTo also compares name,
 * role and status. commit writes the values back, gated by the adapter's syncAttendees flag, and
 * isValid frees the event and property once nothing is pending.
 */
package calendar.sync;

import android.text.TextUtils;

import app.sync.log.Log2;
import norvavo.parser.VCardProperty;
import norvavo.parser.exceptions.ICalFormatException;
import norvavo.parser.exceptions.VCardException;
import h.a.x.entity.Item;
import h.a.x.entity.event.NamedItem;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.dmfs.norvavo.icalendar.TextEntity;
import org.dmfs.norvavo.icalendar.VCalendarEntity;
import org.dmfs.norvavo.icalendar.VEvent;

import static android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
import static android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
import static android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_INVITED;
import static android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
import static android.provider.CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
import static android.provider.CalendarContract.Attendees.TYPE_NONE;
import static android.provider.CalendarContract.Attendees.TYPE_OPTIONAL;
import static android.provider.CalendarContract.Attendees.TYPE_REQUIRED;

public class SyncAttendee implements NamedItem {
    // fields
    private static final Map<Integer, String> partStatNames = new HashMap<>();
    private static final Map<Integer, String> roleNames = new HashMap<>();
    private static final Map<String, Integer> partStatCodes = new HashMap<>();
    private static final Map<String, Integer> roleCodes = new HashMap<>();

    /**
     * Matches a mailto: prefix in any letter case; group 1 is everything after it. Because find()
     * is used, the scheme is recognised anywhere in the value, not only at the start.
     */
    private static final Pattern MAILTO_PATTERN = Pattern.compile("[Mm][Aa][Ii][Ll][Tt][Oo]:(.*)");
    private String commonName;
    private String email;
    /**
     * 6 marks a new attendee, and commit sets it to 1.
     */
    private int status;

    /**
     * markForRemoval sets both flags, and commit removes the attendee only when both are true.
     */
    public boolean removalPending = false;
    public boolean modified = false;

    // non essential, but necessary fields
    private VEvent event;
    private VCardProperty property;

    // extra fields
    private Integer partStat = ATTENDEE_STATUS_INVITED;
    /**
     * partStat, rsvp and role hold CalendarContract codes, not iCalendar strings. The parsing
     * constructor falls back to invited and required when a parameter is missing or unknown.
     */
    private Integer rsvp = null;
    private Integer role = TYPE_REQUIRED;

    static { // initialize constant mappings (x to/from String)
        // ATTENDEE_STATUS, partstat
        // X to String:
        partStatNames.put(ATTENDEE_STATUS_ACCEPTED, "ACCEPTED");
        partStatNames.put(ATTENDEE_STATUS_DECLINED, "DECLINED");
        partStatNames.put(ATTENDEE_STATUS_INVITED, "NEEDS-ACTION");
        partStatNames.put(ATTENDEE_STATUS_TENTATIVE, "TENTATIVE");
        // ATTENDEE_STATUS_NONE maps to null, so commit writes it as NEEDS-ACTION through its
        // fallback.
        partStatNames.put(ATTENDEE_STATUS_NONE, null);

        // ATTENDEE_TYPE, role
        // X to String:
        roleNames.put(TYPE_NONE, "REQ-PARTICIPANT");
        // There is no NON-PARTICIPANT entry for writing: TYPE_NONE and TYPE_REQUIRED both become
        // REQ-PARTICIPANT.
        roleNames.put(TYPE_OPTIONAL, "OPT-PARTICIPANT");
        roleNames.put(TYPE_REQUIRED, "REQ-PARTICIPANT");

        // String to X:
        partStatCodes.put("ACCEPTED", ATTENDEE_STATUS_ACCEPTED);
        partStatCodes.put("DECLINED", ATTENDEE_STATUS_DECLINED);
        partStatCodes.put("NEEDS-ACTION", ATTENDEE_STATUS_INVITED);
        partStatCodes.put("TENTATIVE", ATTENDEE_STATUS_TENTATIVE);
        // HashMap accepts the null key; the constructor never looks it up, because it skips a null
        // PARTSTAT.
        partStatCodes.put(null, ATTENDEE_STATUS_NONE);

        // String to X:
        roleCodes.put("NON-PARTICIPANT", TYPE_NONE);
        roleCodes.put("OPT-PARTICIPANT", TYPE_OPTIONAL);
        roleCodes.put("REQ-PARTICIPANT", TYPE_REQUIRED);
    }

    /**
     * Builds a new attendee from another NamedItem; attach also sets modified, so commit will
     * write it.
     */
    public SyncAttendee(Item attendee, VEvent event) throws IOException {
        if (!isCompatible(attendee)) {
            throw new IOException("incompatible syncClass");
        }
        status = 6;
        this.event = event;
        this.attach(attendee);
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "attendee created: "
                + commonName + "   " + email + "    " + partStat + "   " + rsvp + "   " + role);
    }

    /**
     * Loads from a parsed ATTENDEE property; a non-empty EMAIL parameter overrides the property's
     * value as the address.
     */
    public SyncAttendee(VEvent parent, VCardProperty attendeeProperty, int status) {
        property = attendeeProperty;
        event = parent;
        this.status = status;

        email = ((TextEntity) property).getText();
        String altEmail = ((TextEntity) property).getProperty("EMAIL");
        if (!TextUtils.isEmpty(altEmail))
            email = altEmail;

        // strip a leading mailto: scheme
        Matcher mailto = MAILTO_PATTERN.matcher(email);
        // A value of MAILTO: followed by an address leaves only the address part.
        if (mailto.find()) {
            email = mailto.group(1);
            Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "stripped mailto scheme: "
                    + email);
        }

        commonName = ((TextEntity) property).getProperty("CN");

        // Unknown values such as DELEGATED have no map entry and become null, which the next check
        // turns into invited. Any exception from reading the parameter is printed and ignored.
        try {
            String partStatStr = ((TextEntity) property).getProperty("PARTSTAT");
            if (partStatStr != null)
                partStat = partStatCodes.get(partStatStr.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (partStat == null)
            partStat = ATTENDEE_STATUS_INVITED;

        // ROLE uses the same fallback, e.g. CHAIR has no entry and becomes TYPE_REQUIRED.
        try {
            String roleStr = ((TextEntity) property).getProperty("ROLE");
            if (roleStr != null)
                role = roleCodes.get(roleStr.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (role == null)
            role = TYPE_REQUIRED;

        // rsvp is not read from the property; it is set to the TYPE_REQUIRED code.
        rsvp = TYPE_REQUIRED;

        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", attendeeProperty.toString());
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "attendee loaded: "
                + commonName + "   " + email + "    " + partStat + "   " + rsvp + "   " + role);
    }

    @Override
    public String describe() {
        // The key is the class name plus the email, so attendees match by address alone; a null
        // email gives the suffix null.
        return "org.dmfs.sync.entities.calendar.SyncAttendee" + email;
    }

    @Override
    public void attach(Item attached) {
        // Attaching marks the attendee modified. role, partStat and rsvp come from startOffset,
        // endOffset and repeatCount.
        if (isCompatible(attached)) {
            NamedItem nam = (NamedItem) attached;
            commonName = nam.getName();
            email = nam.summarize();

            role = nam.startOffset();
            partStat = nam.endOffset();
            rsvp = nam.repeatCount();
            modified = true;
        }
    }

    @Override
    public boolean isRelatedTo(Item other) throws Exception {
        if (matches(other)) {
            NamedItem old = (NamedItem) other;
            // Requires the same email (through matches) plus an equal common name, role and
            // status; each pair also counts as equal when both are null. rsvp is not compared.
            if ((TextUtils.equals(old.getName(), commonName))
                    && (((role != null) && (role.equals(old.startOffset())))
                    || ((role == null) && (old.startOffset() == null)))
                    && (((partStat != null) && (partStat.equals(old.endOffset())))
                    || ((partStat == null) && (old.endOffset() == null)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matches(Item attached) throws Exception {
        if (!isCompatible(attached))
            return false;
        return this.describe().equals(attached.describe());
    }

    @Override
    public boolean isValid() {
        // New or modified attendees stay held; otherwise the event and property are dropped, after
        // which commit can neither write nor remove.
        if (status == 6 || modified) {
            return false;
        }
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "releasing unused resources");
        property = null;
        event = null;
        return true;
    }

    protected boolean isCompatible(Item other) {
        return other instanceof NamedItem;
    }

    public boolean commit() throws VCardException, ICalFormatException {
        // With the adapter's syncAttendees flag off, nothing is written, not even removals.
        if (!CalDavSyncAdapter.syncAttendees)
            return false;

        // Removal needs both flags. The ATTENDEE is removed only if one was loaded or created, yet
        // true is returned either way.
        if (removalPending && modified) {
            Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "removing Attendee "
                    + email);
            if (event != null && property != null) {
                event.removeProperty(property);
                property = null;
            }
            modified = false;
            return true;
        }
        // Skips unchanged loaded attendees and anything without an event or an email to write.
        if (((!modified) && (status != 6))
                || (event == null) || (email == null)) {
            return false;
        }

        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "updating attendee " + email);
        if (property == null) {
            // Values that already carry mailto: are kept, values with an @ get the prefix, and
            // other values are written as they are.
            String mail = MAILTO_PATTERN.matcher(email).find() ? email : (email.contains("@") ? "mailto:"
                    + email
                    : email);
            property = VEvent.createEntity("", "ATTENDEE", mail);
            event.addProperty(property);
        }

        // Common Name, only if it differs from the e-mail address
        if ((commonName != null) && (!TextUtils.equals(commonName, email))) {
            ((VCalendarEntity) property).setProperty("CN", commonName);
        }

        // Unmapped codes fall back, e.g. ATTENDEE_STATUS_NONE maps to null and is written as
        // NEEDS-ACTION, and an unknown role becomes REQ-PARTICIPANT. A null code leaves that
        // parameter untouched.
        String target;
        if (partStat != null) {
            target = partStatNames.get(partStat);
            if (target == null)
                target = partStatNames.get(ATTENDEE_STATUS_INVITED);
            ((VCalendarEntity) property).setProperty("PARTSTAT", target);
        }
        if (role != null) {
            target = roleNames.get(role);
            if (target == null)
                target = roleNames.get(TYPE_REQUIRED);
            ((VCalendarEntity) property).setProperty("ROLE", target);
        }
        ((VCalendarEntity) property).setProperty("RSVP", "TRUE");
        // RSVP=TRUE is set on every write regardless of the rsvp field; status 1 then lets isValid
        // release this instance.
        modified = false;
        this.status = 1;
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", property.toString());
        return true;
    }

    /**
     * Also sets modified, because commit removes only when both flags hold.
     */
    public void markForRemoval() {
        Log2.debug("org.dmfs.sync.entities.calendar.SyncAttendee", "mark Attendee for removal");
        removalPending = true;
        modified = true;
    }

    @Override
    public String getName() {
        return commonName;
    }

    @Override
    public String summarize() {
        return email;
    }

    @Override
    public Integer startOffset() {
        // startOffset, endOffset and repeatCount return role, partStat and rsvp as
        // CalendarContract codes.
        return role;
    }

    @Override
    public Integer endOffset() {
        return partStat;
    }

    @Override
    public Integer repeatCount() {
        return rsvp;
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
        // True only for flag 0.
        return (flag & 0) == flag;
    }

    @Override
    public String findValue(String role) {
        return null;
    }
}

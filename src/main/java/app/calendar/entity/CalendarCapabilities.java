/*
 * Collects capability flags and server properties of a calendar collection into one JSONObject
 * keyed by attribute-name strings. An instance is built either from a DAV response plus an OPTIONS
 * result or restored from the JSON text that toString returns, so capabilities can be stored as
 * text and read back. hasFlag reads the flags, and equals and hashCode compare that JSON text.
 */
package app.calendar.entity;

import app.dav.props.DavProperties;
import caldav.CalDavProperties;
import dav.methods.DavOptions;
import app.dav.props.Response;
import app.client.xml.AttributeName;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that represents various capabilities of a collection.
 */
public class CalendarCapabilities {

    private final JSONObject json;

    private final static String[] CAPABILITY_CLASSES = new String[]{
            "calendar-managed-attachments",
            "calendar-managed-attachments-no-recurrence",
    };

    public CalendarCapabilities(Response response, DavOptions options) {
        json = new JSONObject();
        // addUrls consults hasFlag on the JSON built so far, so the capability flags must be
        // stored before the URLs are added.
        addCapabilities(options);
        addUrls(response);
    }

    /**
     * Null or malformed JSON gives an empty object instead of an exception, so every hasFlag call
     * then returns false.
     */
    public CalendarCapabilities(String jsonString) {
        JSONObject tmp;
        try {
            tmp = jsonString == null ? new JSONObject() : new JSONObject(jsonString);
        } catch (JSONException e) {
            tmp = new JSONObject();
        }
        this.json = tmp;
    }

    public void addCapabilities(DavOptions options) {
        if (options == null) {
            return;
        }
        // Only classes that the OPTIONS result reports are stored, each as true under its
        // caldav-namespaced name; an absent class stays missing, and hasFlag treats it as false.
        for (String capability : CAPABILITY_CLASSES) {
            if (options.hasDavClass(capability)) {
                try {
                    json.put(AttributeName.of("urn:ietf:params:xml:ns:caldav", capability).toString(), true);
                } catch (JSONException e) {
                    // won't happen
                }
            }
        }
    }

    public void addUrls(Response response) {
        if (response == null) {
            return;
        }
        if (hasFlag(CalDavProperties.FeatureConstants.MANAGED_ATTACHMENTS)) {
            try {
                URI managedUrl = response.getProperty(CalDavProperties.PropertyConstants.SERVER_URL);
                // With org.json, putting a null value removes the key instead of storing JSON
                // null, so a missing server URL leaves no entry.
                json.put(CalDavProperties.PropertyConstants.SERVER_URL.name.toString(), managedUrl != null ? managedUrl.toASCIIString() : null);
                json.put(DavProperties.ResourceProperties.displayNameProp.name.toString(), response.getProperty(DavProperties.ResourceProperties.displayNameProp));
                json.put(CalDavProperties.PropertyConstants.DESCRIPTION.name.toString(), response.getProperty(CalDavProperties.PropertyConstants.DESCRIPTION));
            } catch (JSONException e) {
                // cant happen
            }
        }
    }

    public boolean hasFlag(AttributeName flag) {
        // A missing key or a value that is not a boolean yields false.
        return json.optBoolean(flag.toString(), false);
    }

    /**
     * Capabilities are equal when their JSON texts are equal (JSONObject itself compares by identity).
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarCapabilities && json.toString().equals(((CalendarCapabilities) o).json.toString());
    }

    @Override
    public int hashCode() {
        // The hash is taken from the same JSON text that equals compares, so equal objects always
        // hash alike.
        return json.toString().hashCode();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

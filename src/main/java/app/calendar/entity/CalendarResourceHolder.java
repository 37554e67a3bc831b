/*
 * Holds one calendar resource together with a label that can be changed, and adds both to what
 * CancelFlag provides.
 */
package app.calendar.entity;

import org.dmfs.dav.resources.AbstractCalendarResource;

import app.visit.CancelFlag;

public class CalendarResourceHolder extends CancelFlag
{
    private final AbstractCalendarResource resource;
    /**
     * The label stays null until setLabel is called.
     */
    private String label;


    public CalendarResourceHolder(AbstractCalendarResource resource)
    {
        this.resource = resource;
    }


    /**
     * Returns this, so the label can be set in the same expression as the construction.
     */
    public CalendarResourceHolder setLabel(String label)
    {
        this.label = label;
        return this;
    }


    public String getLabel()
    {
        return label;
    }


    public AbstractCalendarResource getResource()
    {
        return resource;
    }
}

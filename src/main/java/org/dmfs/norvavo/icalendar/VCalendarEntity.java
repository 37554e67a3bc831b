/*
 * Base class for the calendar property entities; it ties a content line to the entity that wraps
 * it.
 */
package org.dmfs.norvavo.icalendar;

import norvavo.parser.ContentLine;
import norvavo.parser.ParameterProvider;
import norvavo.parser.VCardProperty;

import norvavo.parser.exceptions.ICalFormatException;

public class VCalendarEntity extends VCardProperty implements ParameterProvider
{
	VCalendarEntity(ContentLine contentLine)
	{
		super(contentLine);
		// Registers this entity on its line before any subclass constructor body runs.
		this.line.setEntity(this);
	}


	@Override
	public String getParameter(String key)
	{
		// Returns null for every key; line parameters are read through getProperty instead.
		return null;
	}


	public void setProperty(String key, String value) throws ICalFormatException
	{
		line.setParameter(key, value);
	}


	public String getProperty(String key)
	{
		return line.getParameter(key);
	}
}

/*
 * Abstract type for nestable filters such as CompFilter; it adds nothing to FilterBase.
 */
package app.caldav.filter;

public abstract class FilterNode extends FilterBase{
	
}

/*
 * Holds one CalDAV comp-filter element. The name is written as an attribute, and the children are
 * either an is-not-defined marker or an optional time range plus nested filters. CompFilterHandler
 * serializes it through the key that getKey returns.
 */
package app.caldav.filter;

import app.client.dav.CalDavNode;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;

public final class CompFilter extends FilterNode{

	static final AttributeName nameElement = AttributeName.of("name");
	public static final ColumnKeys<CompFilter> compFilterProperty = ColumnKeys.of(
				AttributeName.of("urn:ietf:params:xml:ns:caldav", "comp-filter"),
				new CompFilterHandler());

	public String name;
	/**
	 * When true, the handler writes only is-not-defined and ignores timeRange and compFilters.
	 */
	public boolean isNotDefined;
	public TimeRange timeRange;
	public FilterNode[] compFilters;

	@Override
	public ColumnKeys<? extends CalDavNode> getKey(){
		return compFilterProperty;
	}

}

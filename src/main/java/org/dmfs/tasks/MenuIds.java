/*
 * Holds int constants under menu names: settings and test_display carry inline literals that javac
 * copies into callers, while the other five are blank finals set in the static block when the
 * class initializes.
 */
package org.dmfs.tasks;

/**
 * Menu IDs.
 */
public final class MenuIds
{
	public static final int edit_task_activity_menu;
	public static final int list_settings_menu;
	public static final int settings = 2131558408;
	public static final int task_list_activity_menu;
	public static final int task_list_fragment_menu;
	public static final int test_display = 2131558411;
	public static final int view_task_fragment_menu;

	static
	{
		edit_task_activity_menu = 2131558404;
		list_settings_menu = 2131558405;
		task_list_activity_menu = 2131558409;
		task_list_fragment_menu = 2131558410;
		view_task_fragment_menu = 2131558412;
	}
}

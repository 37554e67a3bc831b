/*
 * Holds five named int values: three constants fixed in their declarations, and two blank finals
 * that the static block assigns during class initialization.
 */
package org.dmfs.tasks;

public final class ArrayResources
{

    public final static int timezone_labels;
    public final static int timezone_values;
    public final static int dashclock_displayed_task_types = 0x7f030002;
    public final static int dashclock_displayed_task_types_values = 0x7f030003;
    public final static int opentasks_provider_changed_receivers = 0x7f030010;

    static
    {
        timezone_labels = 2130903080;
        timezone_values = 2130903081;
    }

}

/*
 * Runtime-visible field annotation whose only member is an optional key string defaulting to
 * empty.
 */
package org.dmfs.android.retentionmagic.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface RetainKey
{
    String key() default "";
}

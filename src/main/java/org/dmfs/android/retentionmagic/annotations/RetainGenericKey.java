/*
 * Runtime-visible field annotation pairing a required generic element class with an optional key
 * string, empty by default.
 */
package org.dmfs.android.retentionmagic.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface RetainGenericKey
{
    Class<?> genericType();


    String key() default "";
}

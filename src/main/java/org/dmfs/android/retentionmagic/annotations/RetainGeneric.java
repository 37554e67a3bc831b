/*
 * Runtime-visible field annotation carrying a required generic element class and an optional
 * string value, empty unless set.
 */
package org.dmfs.android.retentionmagic.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value =
{
    ElementType.FIELD
})
public @interface RetainGeneric
{
    Class<?> genericType();


    String value() default "";
}

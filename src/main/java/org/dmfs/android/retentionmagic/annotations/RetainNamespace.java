/*
 * Runtime-visible field annotation whose four members are all optional: class namespace defaults
 * to ".", instance namespace field and key to empty, permanent to false.
 */
package org.dmfs.android.retentionmagic.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface RetainNamespace
{
    String classNS() default ".";


    String instanceNSField() default "";


    String key() default "";


    boolean permanent() default false;
}

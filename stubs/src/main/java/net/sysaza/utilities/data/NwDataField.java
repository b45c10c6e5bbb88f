package net.sysaza.utilities.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host platform: a field that {@link NwDataUtils} writes under {@code key} and reads from
 * {@code key}, else {@code altKey}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NwDataField {
    String key();

    String altKey() default "";

    boolean required() default false;

    NwDataFieldType type();
}

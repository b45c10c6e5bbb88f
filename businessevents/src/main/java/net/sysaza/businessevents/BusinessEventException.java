/*
 * Carries a BusinessEventErrorCode plus optional message arguments, and optionally a cause, by
 * handing all of them to NwRuntimeException.
 */
package net.sysaza.businessevents;

import net.sysaza.utilities.exceptions.NwRuntimeException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class BusinessEventException extends NwRuntimeException {
    public BusinessEventException(@NonNull BusinessEventErrorCode errorCode, @Nullable String... args) {
        super(errorCode, args);
    }

    public BusinessEventException(@NonNull Throwable cause,
                                  @NonNull BusinessEventErrorCode errorCode, @Nullable String... args) {
        super(cause, errorCode, args);
    }

    /**
     * The displayCausedBy flag is passed through unchanged; its effect lies in the superclass.
     */
    public BusinessEventException(@NonNull Throwable cause, boolean displayCausedBy,
                                  @NonNull BusinessEventErrorCode errorCode, @Nullable String... args) {
        super(cause, displayCausedBy, errorCode, args);
    }
}

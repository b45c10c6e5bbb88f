/*
 * Lists the error codes for business event failures, each pairing a resource bundle key string
 * with a log severity. Every code reports the error type "businessevents", and codes declared with
 * only a key get INFO severity.
 */
package net.sysaza.businessevents;

import java.util.Objects;

import net.sysaza.utilities.exceptions.ErrorCodeBase;
import net.sysaza.utilities.exceptions.ErrorLogSeverity;

import org.checkerframework.checker.nullness.qual.NonNull;

public enum BusinessEventErrorCode implements ErrorCodeBase {

    //missing configuration
    NO_SERVICE_REGISTERED("BE-00000", ErrorLogSeverity.FATAL),

    //handler exceptions (internal code issues)
    ERROR_BUILDING_HANDLER_CONTEXT("BE-00001", ErrorLogSeverity.ERROR),
    UNABLE_TO_FIND_EVENT_DEFINITION("BE-00002"),
    ERROR_LOADING_EVENT_DEFINITION("BE-00003"),

    //service exceptions (external use issues)
    ERROR_SAVING_BUSINESS_EVENT("BE-01001"),
    MISSING_REQUIRED_PAYLOAD_ENTRIES("BE-01002"),

    //other exceptions
    ERROR_UPDATING_BUSINESS_EVENT_STATUS("BE-02001", ErrorLogSeverity.ERROR),
    ERROR_SERIALIZING_OBJECT("BE-02002", ErrorLogSeverity.ERROR),
    ERROR_DESERIALIZING_OBJECT("BE-02003", ErrorLogSeverity.ERROR),
    DELIVERY_FAILED("BE-02004");

    private final String value;
    private final ErrorLogSeverity errorLogSeverity;

    /**
     * Used by the five codes declared with a key alone; for example
     * UNABLE_TO_FIND_EVENT_DEFINITION gets key BE-00002 with INFO severity.
     */
    BusinessEventErrorCode(@NonNull String value) {
        this(value, ErrorLogSeverity.INFO);
    }

    BusinessEventErrorCode(@NonNull String value, @NonNull ErrorLogSeverity errorLogSeverity) {
        this.value = value;
        // Only the severity is null-checked; the key string is stored without a check.
        this.errorLogSeverity = Objects.requireNonNull(errorLogSeverity, "errorLogSeverity is required");
    }

    /**
     * The code string, such as BE-01002, is returned as the resource bundle key.
     */
    public @NonNull String getResourceBundleKey() {
        return value;
    }

    public @NonNull ErrorLogSeverity getErrorLogSeverity() {
        return errorLogSeverity;
    }

    public @NonNull String getErrorType() {
        return "businessevents";
    }
}

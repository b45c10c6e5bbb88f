package net.sysaza.utilities.exceptions;

/**
 * Stand-in for the host platform: an error code whose text is the key {@link #getResourceBundleKey()} of the resource
 * bundle named by {@link #getErrorType()}.
 */
public interface ErrorCodeBase {
    String getResourceBundleKey();

    ErrorLogSeverity getErrorLogSeverity();

    String getErrorType();
}

package net.sysaza.utilities.exceptions;

/**
 * Stand-in for the host platform: how severe an error code is.
 */
public enum ErrorLogSeverity {
    FATAL,
    ERROR,
    INFO
}

package net.sysaza.utilities.exceptions;

/**
 * Stand-in for the host platform: its checked exception.
 */
public class NwException extends Exception {
    public NwException(String message) {
        super(message);
    }

    public NwException(String message, Throwable cause) {
        super(message, cause);
    }
}

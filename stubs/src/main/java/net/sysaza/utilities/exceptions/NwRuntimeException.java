package net.sysaza.utilities.exceptions;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the host platform: an unchecked exception whose message is the error code, then the code's text from
 * the resource bundle named by its error type, formatted with the args.
 */
public class NwRuntimeException extends RuntimeException {
    public NwRuntimeException(ErrorCodeBase errorCode, String... args) {
        super(message(errorCode, args, null));
    }

    public NwRuntimeException(Throwable cause, ErrorCodeBase errorCode, String... args) {
        super(message(errorCode, args, null), cause);
    }

    /**
     * With displayCausedBy, the cause's message is added to this one.
     */
    public NwRuntimeException(Throwable cause, boolean displayCausedBy, ErrorCodeBase errorCode, String... args) {
        super(message(errorCode, args, displayCausedBy ? cause : null), cause);
    }

    private static String message(ErrorCodeBase errorCode, String[] args, Throwable shownCause) {
        final String text = ResourceBundle.getBundle(errorCode.getErrorType()).getString(errorCode.getResourceBundleKey());
        final String message = errorCode.getResourceBundleKey() + ": " + MessageFormat.format(text, (Object[]) args);
        return shownCause == null ? message : message + " Caused by: " + shownCause.getMessage();
    }
}

package net.sysaza.utilities.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the host platform: exception helpers.
 */
public final class NwExceptionUtils {

    private NwExceptionUtils() {
    }

    public static String prettyStackTrace(Throwable throwable) {
        final StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}

package net.sysaza.utilities;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host platform: its server log, written through java.util.logging.
 */
public final class NwServerLogger {
    private static final Logger LOGGER = Logger.getLogger("net.sysaza");

    private NwServerLogger() {
    }

    public static void trace(Supplier<String> message) {
        LOGGER.finest(message);
    }

    public static void debug(Supplier<String> message) {
        LOGGER.fine(message);
    }

    public static void info(Supplier<String> message) {
        LOGGER.info(message);
    }

    public static void warning(Supplier<String> message, Throwable thrown) {
        LOGGER.log(Level.WARNING, thrown, message);
    }

    public static void error(Supplier<String> message) {
        LOGGER.severe(message);
    }

    public static void error(Supplier<String> message, Throwable thrown) {
        LOGGER.log(Level.SEVERE, thrown, message);
    }
}

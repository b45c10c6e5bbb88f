package net.sysaza.businessevents;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import net.sysaza.context.NwBasicContext;

/**
 * <p>Logic that can be applied to business event instances representing specific events.</p>
 */
public interface BusinessEventHandler {
    /**
     * Returns the locale hints to use for looking up text resource text items in a given user's language.
     *
     * @param basicContext the NextWorld context
     * @param businessEvent the business event
     * @return the locales, if there are to be any overrides, or an empty set by default
     * @throws BusinessEventException if the locale hints cannot be determined
     */
    default Set<Locale> getLocaleHintsForEventHandler(NwBasicContext basicContext, BusinessEvent businessEvent)
            throws BusinessEventException {
        // An empty set means there are no locale overrides. The set returned here is immutable, so
        // adding to it throws UnsupportedOperationException, and callers must copy it before
        // extending it.
        return Collections.emptySet();
    }

    /**
     * Applies the logic of this handler to the data available in the given business event instance.
     *
     * @param basicContext the NextWorld context
     * @param businessEvent the business event representing the event instance with all necessary data
     * @throws BusinessEventException if handling the event fails
     */
    void handleBusinessEvent(NwBasicContext basicContext, BusinessEvent businessEvent) throws BusinessEventException;
}

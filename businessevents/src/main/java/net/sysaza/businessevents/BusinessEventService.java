package net.sysaza.businessevents;

import java.util.Locale;
import java.util.ServiceLoader;
import java.util.Set;

import net.sysaza.context.NwBasicContext;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * <p>Code that needs to send off data to handle as a business event or needs to do additional operations on
 * existing business events uses this.</p>
 * <p>The implementation is looked up once through {@link ServiceLoader}.</p>
 */
public abstract class BusinessEventService {
    /**
     * The field is volatile so that double-checked locking publishes a fully constructed service
     * to threads that read it outside the lock.
     */
    private static volatile BusinessEventService service = null;

    public static BusinessEventService getService() {
        // Once the service is set, callers return without taking the lock.
        if (service == null) {
            synchronized (BusinessEventService.class) {
                // The check is repeated inside the lock so that only one thread runs the
                // ServiceLoader lookup.
                if (service == null) {
                    // The first provider in ServiceLoader order is used, and any others are
                    // ignored. With no provider this throws, and because the service stays null,
                    // the next call tries the lookup again.
                    service = ServiceLoader.load(BusinessEventService.class)
                            .stream()
                            .findFirst()
                            .map(ServiceLoader.Provider::get)
                            .orElseThrow(() -> new BusinessEventException(BusinessEventErrorCode.NO_SERVICE_REGISTERED));
                }
            }
        }

        return service;
    }

    /**
     * Returns the locale hints to use for looking up text resource text items in a given user's language.
     *
     * @param basicContext the NextWorld context
     * @param businessEvent the business event for which extra details are to be looked up
     * @return the locales, if there are to be any overrides, or an empty set
     * @throws BusinessEventException if the locale hints cannot be determined
     */
    public abstract Set<Locale> getLocaleHintsForEvent(@NonNull NwBasicContext basicContext,
                                                       @NonNull BusinessEvent businessEvent)
            throws BusinessEventException;

    /**
     * <p>Queues {@link BusinessEvent business event} for post-processing</p>
     *
     * @param basicContext the base Next World context
     * @param businessEvent the event to deliver
     */
    public abstract void queueBusinessEvent(@NonNull NwBasicContext basicContext, @NonNull BusinessEvent businessEvent);

    /**
     * Retrieves the business event definition for the given event.
     *
     * @param basicContext the base Next World context
     * @param eventName the business event's name
     */
    public abstract @NonNull BusinessEventDefinition fetchBusinessEventDefinition(@NonNull NwBasicContext basicContext,
                                                                                  @NonNull String eventName);

    /**
     * Adds the given handler into the mix so that it can be applied to the queued business event instances that match
     * the same name.
     *
     * @param handler the handler
     */
    public abstract void addRegisteredHandler(@NonNull BusinessEventHandler handler);

    /**
     * Resets the collection of registered event handlers.
     */
    public abstract void resetRegisteredHandlers();
}

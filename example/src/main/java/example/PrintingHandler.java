/*
 * Writes one line to standard output for each event delivered to it, giving the event's name,
 * nwId, user, zone, lifecycle and payload as JSON.
 */
package example;

import net.sysaza.businessevents.BusinessEvent;
import net.sysaza.businessevents.BusinessEventHandler;
import net.sysaza.context.NwBasicContext;

/**
 * The example's own handler, registered through META-INF/services: prints each event that it receives.
 */
public final class PrintingHandler implements BusinessEventHandler {

    @Override
    public void handleBusinessEvent(NwBasicContext basicContext, BusinessEvent businessEvent) {
        // Every value comes from the event itself; basicContext is not read.
        System.out.printf("Handler received %s [nwId %s] from user %s, zone %s, lifecycle %s: %s%n",
                businessEvent.getName(), businessEvent.getNwId(), businessEvent.getUser(), businessEvent.getZone(),
                businessEvent.getLifecycle(), businessEvent.getPayload().toJson());
    }
}

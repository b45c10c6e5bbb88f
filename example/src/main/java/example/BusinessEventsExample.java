/*
 * Drives the business event module from the command line in three stages. It stores the definition
 * rows and a tenant row in NwMemoryStore and builds a context for that tenant. It then prints each
 * event's definition and locale hints and queues the event through the service. Last, it runs the
 * PROCESS_QUEUED_BUSINESS_EVENTS system library method on each row still marked Queued and prints
 * every stored event row. The seeding has to come first, because build() looks the tenant up in
 * the store and each event's definition must already be stored when it is fetched.
 */
package example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ServiceLoader;
import java.util.TreeSet;

import net.sysaza.businessevents.BusinessEvent;
import net.sysaza.businessevents.BusinessEventDefinition;
import net.sysaza.businessevents.BusinessEventException;
import net.sysaza.businessevents.BusinessEventService;
import net.sysaza.businessevents.impl.BusinessEventDefinitionImpl;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwdb.NwMemoryStore;

import org.bson.Document;

/**
 * Plays the host platform's part, on the stand-in in stubs/: seeds the store with the definitions and one tenant,
 * queues the events through {@link BusinessEventService}, then runs the registered system library method on every
 * queued event and prints the stored rows.
 *
 * <p>Arguments: a JSON array of definitions, as stored in the definitions table, and a JSON array of events, each
 * with a name, a payload and an optional sequentialExecutionKey.</p>
 */
public final class BusinessEventsExample {
    /**
     * Table that the service writes queued events into; both the processing loop and the printing
     * loop read it back under this name.
     */
    private static final String EVENTS_TABLE = "BusinessEvents";
    private static final String TENANT = "acme";

    private BusinessEventsExample() {
    }

    public static void main(String[] args) throws Exception {
        // Both arguments are required paths, args[0] for the definitions and args[1] for the
        // events; leaving one out ends the run with an ArrayIndexOutOfBoundsException.
        for (Document definition : readArray(args[0])) {
            NwMemoryStore.put(BusinessEventDefinitionImpl.TABLE_ENTRY.getKey(), definition);
        }
        NwMemoryStore.put(NwUserContextBuilder.TENANTS_TABLE, new Document(NwUserContextBuilder.TENANT_STRIPE, TENANT)
                .append(NwUserContextBuilder.DEFAULT_LANGUAGE_TAG, "en-US"));
        final NwContext context = new NwUserContextBuilder("example.user")
                .setTenant(TENANT)
                .setZone("Main")
                .setLifecycle("Development")
                .build();

        final BusinessEventService service = BusinessEventService.getService();
        for (Document row : readArray(args[1])) {
            // A row without a payload gets an empty Document, and one without
            // sequentialExecutionKey passes null, since Document.getString gives null for an
            // absent key.
            final BusinessEvent event = new BusinessEvent(row.getString("name"), row.get("payload", new Document()),
                    row.getString("sequentialExecutionKey"));
            final BusinessEventDefinition definition = service.fetchBusinessEventDefinition(context, event.getName());
            // The entry names go through a TreeSet so that they print in sorted order rather than
            // in the map's own order.
            System.out.printf("Definition %s: entries %s, first entry %s%n", definition.getName(),
                    new TreeSet<>(definition.getPayloadEntriesKeyed().keySet()), definition.getFirstPayloadEntryName());
            System.out.printf("Locale hints for %s: %s%n", event.getName(), service.getLocaleHintsForEvent(context, event));
            // Only BusinessEventException is caught, so an event that fails validation is reported
            // and the loop moves on; any other exception ends the run.
            try {
                service.queueBusinessEvent(context, event);
                System.out.println("Queued " + event.getName());
            } catch (BusinessEventException e) {
                System.out.println("Not queued: " + e.getMessage());
            }
        }

        // Providers are instantiated one by one until the first whose types include
        // PROCESS_QUEUED_BUSINESS_EVENTS; with none registered, orElseThrow throws
        // NoSuchElementException.
        final SystemLibraryMethod processQueued = ServiceLoader.load(SystemLibraryMethod.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(method -> method.getTypes().contains(MethodType.PROCESS_QUEUED_BUSINESS_EVENTS))
                .findFirst()
                .orElseThrow();
        for (Document queued : NwMemoryStore.find(EVENTS_TABLE,
                new Document(BusinessEvent.BUSINESS_EVENT_STATUS_DATA_ITEM, BusinessEvent.Status.Queued.name()))) {
            processQueued.execute(MethodType.PROCESS_QUEUED_BUSINESS_EVENTS, context, queued);
        }

        // An empty filter matches every row; an event with no recorded errors prints null for
        // BusinessEventErrors.
        for (Document stored : NwMemoryStore.find(EVENTS_TABLE, new Document())) {
            System.out.printf("Stored %s: %s, errors %s%n", stored.get(BusinessEvent.BUSINESS_EVENT_NAME_DATA_ITEM),
                    stored.get(BusinessEvent.BUSINESS_EVENT_STATUS_DATA_ITEM), stored.get("BusinessEventErrors"));
        }
    }

    /**
     * Document.parse needs a JSON object, so the file's array is wrapped as the value of rows and
     * read back as a list; a file holding [{"name": "A"}] becomes {"rows": [{"name": "A"}]}, and
     * each element must itself be an object.
     */
    private static List<Document> readArray(String path) throws IOException {
        return Document.parse("{\"rows\": " + Files.readString(Path.of(path)) + "}").getList("rows", Document.class);
    }
}

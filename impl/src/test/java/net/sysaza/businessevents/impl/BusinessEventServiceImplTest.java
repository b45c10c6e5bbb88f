/*
 * JUnit 5 tests that queue and process business events through the service, with NwMemoryStore as
 * the only storage. Before each test, seed empties the store, the recorder lists and the added
 * handlers. It then stores tenant acme with default tag en-US and one OrderPlaced definition, and
 * builds a context for user ann. A test queues events under that context and calls processQueued
 * to run the registered method the way the host would. It then checks the stored row and what
 * RecordingHandler collected.
 */
package net.sysaza.businessevents.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ServiceLoader;
import java.util.Set;

import net.sysaza.businessevents.BusinessEvent;
import net.sysaza.businessevents.BusinessEventDefinition;
import net.sysaza.businessevents.BusinessEventErrorCode;
import net.sysaza.businessevents.BusinessEventException;
import net.sysaza.businessevents.BusinessEventHandler;
import net.sysaza.businessevents.BusinessEventService;
import net.sysaza.businessevents.PayloadEntryDefinition;
import net.sysaza.context.NwBasicContext;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod;
import net.sysaza.dataaccess.logicblocks.SystemLibraryMethod.MethodType;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.nwdb.NwMemoryStore;
import net.sysaza.utilities.exceptions.NwException;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the module, through the service as the host joins it: the registration, the stand-in store, the
 * registered system library method and the task hand-off to the registered processor.
 */
public class BusinessEventServiceImplTest {
    /**
     * Table and field names that the tests read straight from stored event rows.
     */
    private static final String EVENTS = "BusinessEvents";
    private static final String STATUS = BusinessEvent.BUSINESS_EVENT_STATUS_DATA_ITEM;
    /**
     * Each element of this list is a Document; the tests find the message under Error when a
     * handler throws BusinessEventException and under Error message for any other failure.
     */
    private static final String ERRORS = "BusinessEventErrors";

    /**
     * Rebuilt in seed for each test, since tests change its skip-all-security flag.
     */
    private NwContext context;
    /**
     * nwId that the store gave the seeded definition row, used to load that definition by id.
     */
    private String definitionNwId;

    /**
     * The tests' own handler, registered through META-INF/services.
     */
    public static final class RecordingHandler implements BusinessEventHandler {
        /**
         * Static because ServiceLoader creates the instance and the tests cannot reach it; seed
         * clears both lists so each test counts only its own deliveries.
         */
        static final List<BusinessEvent> RECEIVED = new ArrayList<>();
        /**
         * Records whose context each delivery ran under, so a test can tell the submitter's
         * context from the context processQueued passes in.
         */
        static final List<String> CONTEXT_USERS = new ArrayList<>();

        @Override
        public Set<Locale> getLocaleHintsForEventHandler(NwBasicContext basicContext, BusinessEvent businessEvent) {
            // French differs from the tenant's en-US, so the locale tests can tell handler hints
            // from the tenant default.
            return Set.of(Locale.FRENCH);
        }

        @Override
        public void handleBusinessEvent(NwBasicContext basicContext, BusinessEvent businessEvent) {
            RECEIVED.add(businessEvent);
            CONTEXT_USERS.add(NwContext.getNwContext(basicContext).getUser());
        }
    }

    @BeforeEach
    void seed() throws NwException {
        NwMemoryStore.clear();
        RecordingHandler.RECEIVED.clear();
        RecordingHandler.CONTEXT_USERS.clear();
        // The service is a single shared instance, so without this reset, handlers added by one
        // test would still receive events in later tests.
        service().resetRegisteredHandlers();
        // Must be stored before the context is built below, because build() fails for a tenant
        // with no row in the tenants table.
        NwMemoryStore.put(NwUserContextBuilder.TENANTS_TABLE, new Document(NwUserContextBuilder.TENANT_STRIPE, "acme")
                .append(NwUserContextBuilder.DEFAULT_LANGUAGE_TAG, "en-US"));
        // orderId and customer are required data items, while lines is an optional entry on table
        // OrderLines.
        definitionNwId = NwMemoryStore.put(BusinessEventDefinitionImpl.TABLE_ENTRY.getKey(), Document.parse(
                "{BusinessEventName: 'OrderPlaced', PayloadEntryDefinitions: ["
                + "{PayloadEntry: 'orderId', Required: true, PayloadEntryShapeType: 'DataItem', PayloadEntryDataItem: 'Id'},"
                + "{PayloadEntry: 'customer', Required: true, PayloadEntryShapeType: 'DataItem', PayloadEntryDataItem: 'Cu'},"
                + "{PayloadEntry: 'lines', PayloadEntryShapeType: 'Table', PayloadEntryTable: 'OrderLines'}]}"));
        context = new NwUserContextBuilder("ann").setTenant("acme").setZone("Main").setLifecycle("Dev").build();
    }

    private static BusinessEventService service() {
        return BusinessEventService.getService();
    }

    private static BusinessEvent order() {
        // Carries both required entries and leaves out the optional lines, so it passes
        // validation.
        return new BusinessEvent("OrderPlaced", new Document("orderId", "SO-1").append("customer", "C-1"));
    }

    private static Document storedEvent() {
        // Each test queues one event, so the first row is that event's row.
        return NwMemoryStore.find(EVENTS, new Document()).get(0);
    }

    /**
     * What the host does: runs the registered method, under its own context, on every stored Queued event.
     */
    private static void processQueued() throws NwException {
        // Takes the first registered provider without checking its types.
        final SystemLibraryMethod method = ServiceLoader.load(SystemLibraryMethod.class).findFirst().orElseThrow();
        // User host with no zone or lifecycle; tests expect the handler to see ann, Main and Dev,
        // so processing must rebuild the submitter's context from the stored row.
        final NwContext hostContext = new NwUserContextBuilder("host").setTenant("acme").build();
        for (Document row : NwMemoryStore.find(EVENTS, new Document(STATUS, "Queued"))) {
            method.execute(MethodType.PROCESS_QUEUED_BUSINESS_EVENTS, hostContext, row);
        }
    }

    @Test
    void getServiceReturnsTheRegisteredImplementation() {
        assertInstanceOf(BusinessEventServiceImpl.class, service());
        // getService hands back the same instance on every call.
        assertSame(service(), service());
    }

    @Test
    void queueStoresTheEventQueuedWithTheContextAndRestoresSkipSecurity() {
        service().queueBusinessEvent(context, order());

        final Document row = storedEvent();
        // The stored row keeps the event name, the Queued status and the submitting context's
        // user, tenant, zone and lifecycle.
        assertEquals(List.of("OrderPlaced", "Queued", "ann", "acme", "Main", "Dev"),
                List.of(row.get("BusinessEventTextTL"), row.get(STATUS), row.get("BusinessEventUserName"),
                        row.get("TenantStripe"), row.get("BusinessEventZone"), row.get("Lifecycle")));
        assertFalse(context.isSkipAllSecurity());
    }

    @Test
    void queueRejectsMissingRequiredEntriesNamingEachStoresNothingAndRestoresSkipSecurity() {
        // Turned on first, so that the check below shows a rejected queue leaves the flag as the
        // caller set it.
        context.setSkipAllSecurity(true);

        final BusinessEventException e = assertThrows(BusinessEventException.class, () ->
                service().queueBusinessEvent(context, new BusinessEvent("OrderPlaced", new Document("lines", List.of()))));

        assertTrue(e.getMessage().startsWith("BE-01002: Missing required payload entries: "), e.getMessage());
        // Both missing names must appear; their order is not checked.
        assertTrue(e.getMessage().contains("orderId") && e.getMessage().contains("customer"), e.getMessage());
        assertTrue(NwMemoryStore.find(EVENTS, new Document()).isEmpty());
        assertTrue(context.isSkipAllSecurity());
    }

    @Test
    void fetchedDefinitionGivesEntriesByNameByTableAndTheFirstEntry() {
        final BusinessEventDefinition definition = service().fetchBusinessEventDefinition(context, "OrderPlaced");

        assertEquals(Set.of("orderId", "customer", "lines"), definition.getPayloadEntriesKeyed().keySet());
        // Only entries whose table is OrderLines come back, here just lines.
        assertEquals(List.of("lines"), definition.getPayloadEntriesForTable("OrderLines").stream()
                .map(PayloadEntryDefinition::getName).toList());
        // orderId is the first element of the stored PayloadEntryDefinitions array.
        assertEquals("orderId", definition.getFirstPayloadEntryName());
    }

    @Test
    void processingAQueuedEventDeliversItUnderTheSubmittersContext() throws NwException {
        service().queueBusinessEvent(context, order());

        processQueued();

        final Document row = storedEvent();
        final BusinessEvent received = RecordingHandler.RECEIVED.get(0);
        // At delivery the event carries the stored row's nwId and status Processing, while the row
        // itself ends as Delivered.
        assertEquals(List.of("OrderPlaced", row.get("nwId"), "ann", "Main", "Dev", BusinessEvent.Status.Processing),
                List.of(received.getName(), received.getNwId(), received.getUser(), received.getZone(),
                        received.getLifecycle(), received.getStatus()));
        assertEquals(order().getPayload(), received.getPayload());
        // One delivery, run under ann's context and not under the host context.
        assertEquals(List.of("ann"), RecordingHandler.CONTEXT_USERS);
        assertEquals("Delivered", row.get(STATUS));
    }

    @Test
    void aHandlersBusinessEventExceptionIsRecordedAndTheNextHandlerStillGetsTheEvent() throws NwException {
        final List<BusinessEvent> receivedAfter = new ArrayList<>();
        // Registered in this order: the first handler refuses with DELIVERY_FAILED, and the second
        // must still receive the event.
        service().addRegisteredHandler((basicContext, event) -> {
            throw new BusinessEventException(BusinessEventErrorCode.DELIVERY_FAILED, "refused");
        });
        service().addRegisteredHandler((basicContext, event) -> receivedAfter.add(event));
        service().queueBusinessEvent(context, order());

        processQueued();

        final Document row = storedEvent();
        assertEquals(1, receivedAfter.size());
        // A BusinessEventException from a handler only adds an error to the row; the event still
        // counts as Delivered.
        assertEquals("Delivered", row.get(STATUS));
        assertEquals("BE-02004: Delivery of the business event failed: refused",
                row.getList(ERRORS, Document.class).get(0).get("Error"));
    }

    @Test
    void anyOtherFailureInDeliveryMarksTheEventFailedWithItsError() throws NwException {
        service().addRegisteredHandler((basicContext, event) -> {
            throw new IllegalStateException("handler broke");
        });
        service().queueBusinessEvent(context, order());

        processQueued();

        final Document row = storedEvent();
        // Any other exception marks the whole event Failed and stores its raw message.
        assertEquals("Failed", row.get(STATUS));
        assertEquals("handler broke", row.getList(ERRORS, Document.class).get(0).get("Error message"));
    }

    @Test
    void anEventWhoseContextCannotBeRebuiltFailsWithBE00001() {
        service().queueBusinessEvent(context, order());
        // Re-stores the queued row with tenant gone, for which there is no tenant row, so the
        // submitter's context cannot be built during processing.
        NwMemoryStore.put(EVENTS, storedEvent().append("TenantStripe", "gone"));

        final BusinessEventException e = assertThrows(BusinessEventException.class,
                BusinessEventServiceImplTest::processQueued);

        assertEquals("BE-00001: Unable to build the handler context for user ann, tenant gone, zone Main, lifecycle Dev.",
                e.getMessage());
        // The failure escapes processQueued before any handler runs.
        assertTrue(RecordingHandler.RECEIVED.isEmpty());
    }

    @Test
    void addedHandlersTakePartUntilTheHandlersAreReset() {
        service().addRegisteredHandler(new BusinessEventHandler() {
            @Override
            public Set<Locale> getLocaleHintsForEventHandler(NwBasicContext basicContext, BusinessEvent event) {
                return Set.of(Locale.GERMAN);
            }

            @Override
            public void handleBusinessEvent(NwBasicContext basicContext, BusinessEvent event) {
            }
        });
        assertTrue(service().getLocaleHintsForEvent(context, order()).contains(Locale.GERMAN));

        service().resetRegisteredHandlers();

        // Reset removes only the added handler; the ServiceLoader-registered RecordingHandler
        // still adds French, and the tenant's en-US gives Locale.US.
        assertEquals(Set.of(Locale.US, Locale.FRENCH), service().getLocaleHintsForEvent(context, order()));
    }

    @Test
    void localeHintsAreTheTenantDefaultPlusEveryHandlersHints() {
        // The result joins the tenant default tag en-US, as Locale.US, with every handler's hints,
        // here French from RecordingHandler.
        assertEquals(Set.of(Locale.US, Locale.FRENCH), service().getLocaleHintsForEvent(context, order()));
    }

    @Test
    void loadingADefinitionByNwIdFindsItOrFailsWithBE00002() {
        assertEquals("OrderPlaced", BusinessEventDefinitionLoader.loadAsUserViaNwId(context, definitionNwId).getName());

        final BusinessEventException e = assertThrows(BusinessEventException.class,
                () -> BusinessEventDefinitionLoader.loadAsUserViaNwId(context, "unknown"));
        assertEquals("BE-00002: Unable to find the business event definition unknown.", e.getMessage());
    }
}

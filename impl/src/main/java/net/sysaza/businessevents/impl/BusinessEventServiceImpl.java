/*
 * Stores business events after checking them against their definition, then delivers them to
 * pluggable handlers and records each event's status. queueBusinessEvent loads the event's
 * definition, checks that required payload entries are present and saves the event, with security
 * checks switched off and restored afterwards. The queued event processor receives saved events;
 * by default it submits them to the async task service. deliver marks an event Processing, passes
 * it to each registered handler in list order, then marks it Delivered, or Failed if an exception
 * escapes. The handler list is shared mutable state that resetRegisteredHandlers and
 * addRegisteredHandler change in place.
 */
package net.sysaza.businessevents.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import net.sysaza.asynctasks.AsyncTaskService;
import net.sysaza.businessevents.BusinessEvent;
import net.sysaza.businessevents.BusinessEventDefinition;
import net.sysaza.businessevents.BusinessEventErrorCode;
import net.sysaza.businessevents.BusinessEventException;
import net.sysaza.businessevents.BusinessEventHandler;
import net.sysaza.businessevents.BusinessEventService;
import net.sysaza.businessevents.PayloadEntryDefinition;
import net.sysaza.context.NwBasicContext;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwdb.NwDbConnection;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;
import net.sysaza.utilities.exceptions.NwExceptionUtils;

import org.bson.Document;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A {@link BusinessEventService} implementation in pure JAVA.
 */
public final class BusinessEventServiceImpl extends BusinessEventService {
	/**
	 * Handlers in delivery order; resetRegisteredHandlers and addRegisteredHandler modify this
	 * list in place, so any list passed to the constructor must be mutable.
	 */
	private final List<BusinessEventHandler> registeredHandlers;
   /**
    * Called by ProcessQueuedBusinessEvents with a context and a deserialized saved event.
    */
   private final BiConsumer<NwBasicContext, BusinessEventLoadable> queuedEventProcessor;

   public BusinessEventServiceImpl() {
      // Handlers are discovered through ServiceLoader once, at construction.
      this(loadHandlers(), BusinessEventServiceImpl::deliverUsingATF);
   }

   /**
    * Logs each provider's class name before instantiating it, and builds a new list on every call.
    */
   private static @NonNull List<BusinessEventHandler> loadHandlers() {
      return ServiceLoader.load(BusinessEventHandler.class).stream()
         .peek(provider -> NwServerLogger.info(() -> "Registering BusinessEventHandler: " + provider.type().getName()))
         .map(ServiceLoader.Provider::get)
         .collect(Collectors.toList());
   }

	/**
	 * A null handler list is rejected; a null processor falls back to deliverUsingATF.
	 */
	BusinessEventServiceImpl(@NonNull List<BusinessEventHandler> registeredHandlers,
                            @Nullable BiConsumer<NwBasicContext, BusinessEventLoadable> processor) {
		this.registeredHandlers = Objects.requireNonNull(registeredHandlers);
      this.queuedEventProcessor = Objects.requireNonNullElse(processor, BusinessEventServiceImpl::deliverUsingATF);
	}

   /**
    * Assumes the registered BusinessEventService is this class; any other implementation makes the
    * cast throw ClassCastException.
    */
   static BusinessEventServiceImpl getInstance() {
      return (BusinessEventServiceImpl) BusinessEventService.getService();
   }

	/**
	 * Replaces the whole list with a fresh ServiceLoader scan, so handlers added through
	 * addRegisteredHandler are dropped.
	 */
	public void resetRegisteredHandlers() {
		registeredHandlers.clear();
		registeredHandlers.addAll(loadHandlers());
		NwServerLogger.debug(() -> String.format("Business Event Service reloaded all registered handlers: %s",
			registeredHandlers.stream().map(handler -> handler.getClass().toString()).collect(Collectors.joining(",", "{", "}"))));
	}

   /**
    * The result is the union of the tenant default locale and every handler's hints; the HashSet
    * removes duplicates, so a tenant default of en-US plus a handler also reporting en-US gives
    * one entry.
    */
   public Set<Locale> getLocaleHintsForEvent(@NonNull NwBasicContext context,
                                             @NonNull BusinessEvent event) throws BusinessEventException {
      final NwContext nwContext = NwContext.getNwContext(context);
      final Set<Locale> locales = new HashSet<>();

      //Always include the tenant's default locale
      locales.add(Locale.forLanguageTag(nwContext.getTenantData().getDefaultLanguageTag()));

      for (BusinessEventHandler handler : registeredHandlers) {
         locales.addAll(handler.getLocaleHintsForEventHandler(nwContext, event));
      }

      return locales;
   }

	/**
	 * Appended at the end, so it is delivered to after existing handlers; adding the same handler
	 * twice makes it run twice per event.
	 */
	public void addRegisteredHandler(@NonNull BusinessEventHandler handler) {
		registeredHandlers.add(handler);
		NwServerLogger.debug(() -> String.format("Business Event Service added %s as a Registered Handler. Registered Handlers list is now %s",
			handler.getClass().toString(),
		   registeredHandlers.stream().map(anyHandler -> anyHandler.getClass().toString()).collect(Collectors.joining(",", "{", "}"))));
	}

	public void queueBusinessEvent(@NonNull NwBasicContext context,
											 @NonNull BusinessEvent event) {
      Objects.requireNonNull(context, "context should never be null in queueBusinessEvent");
		Objects.requireNonNull(event, "event should never be null in queueBusinessEvent");

		final BusinessEventLoadable eventLoadable = new BusinessEventLoadable(event);
		// The name is needed to find the definition, so it is checked before anything is loaded.
		final String eventName = Objects.requireNonNull(eventLoadable.getName(),
			"event name should never be null in queueBusinessEvent");

		//Validate the payload
		final NwContext nwCtx = NwContext.getNwContext(context);
		// The previous flag is saved so the finally block restores it even when loading,
		// validation or saving throws.
		final boolean previousSkipAllSecurity = nwCtx.isSkipAllSecurity();
		try {
			nwCtx.setSkipAllSecurity(true);

			final BusinessEventDefinitionImpl eventDefinition = BusinessEventDefinitionLoader
				.loadDefinition(nwCtx, eventName);

			// Validation runs before save, so an event missing required entries is never stored.
			validate(eventLoadable, eventDefinition);
			eventLoadable.save(nwCtx);
		}
		finally {
			nwCtx.setSkipAllSecurity(previousSkipAllSecurity);
		}
	}

   /**
    * Unlike queueBusinessEvent, this does not switch off security checks, so the definition is
    * loaded under the caller's own security.
    */
   public @NonNull BusinessEventDefinition fetchBusinessEventDefinition(@NonNull NwBasicContext context,
                                                                        @NonNull String eventName) {
      Objects.requireNonNull(context, "context should never be null in fetchBusinessEventDefinition");
      Objects.requireNonNull(eventName, "event name should never be null in fetchBusinessEventDefinition");

      final NwContext nwContext = NwContext.getNwContext(context);
      return BusinessEventDefinitionLoader.loadDefinition(nwContext, eventName);
   }

   /**
    * Only checks that each required entry's key is present: a key mapped to null passes, and keys
    * the definition does not list are not rejected. If the definition requires orderId and amount
    * and the payload has only orderId, the exception carries "amount"; several missing names are
    * joined with commas.
    */
   private static void validate(@NonNull BusinessEventLoadable event,
                               @NonNull BusinessEventDefinitionImpl definition) {
		final Map<String, PayloadEntryDefinition> payloadEntryDefinitions = definition.getPayloadEntriesKeyed();
		final Map<String, Object> payload = event.getPayload();

		final List<PayloadEntryDefinition> missingRequiredEntries =
			payloadEntryDefinitions.values().stream()
				.filter(payloadEntryDefinition ->
					payloadEntryDefinition.isRequired() && !payload.containsKey(payloadEntryDefinition.getName()))
				.collect(Collectors.toList());

		if (!missingRequiredEntries.isEmpty()) {
			throw new BusinessEventException(BusinessEventErrorCode.MISSING_REQUIRED_PAYLOAD_ENTRIES,
				missingRequiredEntries.stream().map(PayloadEntryDefinition::getName).collect(Collectors.joining(",")));
		}
	}

   BiConsumer<NwBasicContext, BusinessEventLoadable> getQueuedEventProcessor() {
      return queuedEventProcessor;
   }

   /**
    * Default queued event processor: hands the saved event to the async task service for later
    * execution.
    */
   private static void deliverUsingATF(final NwBasicContext context,
                                      final BusinessEventLoadable event) {
      final NwContext nwContext = NwContext.getNwContext(context);
      AsyncTaskService.getSubmissionInstance().submit(nwContext, event, false);
   }

	/**
	 * Exceptions from status updates or from deliverImpl are caught here and recorded as an error
	 * with the event marked Failed; if that Failed update also throws, the error is only logged,
	 * so neither step propagates out of this method.
	 */
	void deliver(@NonNull NwBasicContext context,
                @NonNull BusinessEventLoadable event) {
		final NwContext nwContext = NwContext.getNwContext(context);

		try {
			NwServerLogger.trace(() -> String.format("Began processing business event [name = %s, nwId = %s].", event.getName(), event.getNwId()));

			// Processing is saved before any handler runs.
			updateStatus(nwContext, event, BusinessEvent.Status.Processing);

			deliverImpl(context, event);

			updateStatus(nwContext, event, BusinessEvent.Status.Delivered);

			NwServerLogger.trace(() -> String.format("Finished processing BusinessEvent [name = %s, nwId = %s].", event.getName(), event.getNwId()));
		}
		catch (Exception e) {
			NwServerLogger.warning(() -> String.format("Error processing business event [name = %s, nwId = %s].", event.getName(), event.getNwId()), e);

			final Document errorMessage = new Document()
				.append("Error message", e.getMessage())
				.append("Stack trace", NwExceptionUtils.prettyStackTrace(e));

			try {
				//Log business event failure message
				event.addError(errorMessage);
				updateStatus(nwContext, event, BusinessEvent.Status.Failed);
			} catch(final Exception ee) {
				NwServerLogger.error(() ->
					String.format("Failed to update status for the failed business event [name = %s, nwId = %s].",
               event.getName(), event.getNwId()), ee);
			}
		}
	}

	/**
	 * A BusinessEventException from one handler is recorded and the loop goes on, so the event can
	 * still end Delivered with errors attached; any other exception stops the remaining handlers
	 * and reaches deliver's catch.
	 */
	void deliverImpl(@NonNull NwBasicContext context,
                    @NonNull BusinessEventLoadable event) {
		for (BusinessEventHandler handler : registeredHandlers) {
			try {
				NwServerLogger.debug(() -> String.format("Delivering business event [name = %s, nwId = %s] to %s",
               event.getName(), event.getNwId(), handler.getClass().getCanonicalName()));

				// A fresh BusinessEvent view is built for each handler.
				handler.handleBusinessEvent(context, event.toBusinessEvent());

				NwServerLogger.debug(() -> String.format("Delivered business event [name = %s, nwId = %s] to %s",
               event.getName(), event.getNwId(), handler.getClass().getCanonicalName()));
			}
			catch (BusinessEventException e) {
				NwServerLogger.warning(() -> String.format("Failed to deliver business event [name = %s, nwId = %s] to %s. " +
						"Handler failed upon delivery. Subsequent deliveries to other handlers will still be attempted.",
					event.getName(), event.getNwId(), handler.getClass().getCanonicalName()), e);
				// The error is only added to the loadable; it is stored when the next updateStatus
				// saves the event.
				event.addError(e);
			}
		}
	}

	/**
	 * Sets the status in memory before saving, so if the save fails the object keeps the new
	 * status although it was not stored. The NwException is wrapped in a BusinessEventException,
	 * and try-with-resources closes the uncached connection in both cases.
	 */
	private static void updateStatus(@NonNull NwContext nwContext,
                                    @NonNull BusinessEventLoadable event,
				                        BusinessEvent.Status newStatus) {
		final BusinessEvent.Status oldStatus = event.getStatus();
		event.setStatus(newStatus);

		try (final NwDbConnection conn = NwDbConnection.getUncachedConnection(nwContext, BusinessEventLoadable.TABLE_TYPE)) {
			event.saveAsSystem(nwContext, conn);
			conn.commit();
		}
		catch (NwException ex) {
			NwServerLogger.error(() -> "Failed in updating BusinessEvent [" + event.getNwId() + "] status from ["
				+ oldStatus + "] to [" + newStatus + "]");
			throw new BusinessEventException(ex, true, BusinessEventErrorCode.ERROR_UPDATING_BUSINESS_EVENT_STATUS, event.getNwId());
		}
	}
}

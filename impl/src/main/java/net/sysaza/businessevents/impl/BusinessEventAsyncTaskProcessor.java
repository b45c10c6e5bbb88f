/*
 * Runs stored business events as async tasks. For each BusinessEventLoadable passed to process, it
 * builds a user context from the event's saved user, tenant stripe, zone and lifecycle, then hands
 * that context and the event to a deliverer. The public constructor binds the deliverer to the
 * service singleton's deliver method, while the package constructor accepts any deliverer. An
 * NwException caught while the context is built, used or closed is logged and rethrown as a
 * BusinessEventException that carries the event's context values.
 */
package net.sysaza.businessevents.impl;

import java.util.function.BiConsumer;

import net.sysaza.asynctasks.framework.AsyncTask;
import net.sysaza.asynctasks.framework.AsyncTaskProcessorProvider;
import net.sysaza.businessevents.BusinessEventErrorCode;
import net.sysaza.businessevents.BusinessEventException;
import net.sysaza.context.NwBasicContext;
import net.sysaza.nwcontext.NwContext;
import net.sysaza.nwcontext.NwUserContextBuilder;
import net.sysaza.utilities.NwServerLogger;
import net.sysaza.utilities.exceptions.NwException;

public class BusinessEventAsyncTaskProcessor implements AsyncTaskProcessorProvider {

    private final BiConsumer<NwBasicContext, BusinessEventLoadable> deliverer;

    public BusinessEventAsyncTaskProcessor() {
        // The receiver of this method reference is evaluated once, here, so the processor keeps
        // the instance returned at construction.
        this(BusinessEventServiceImpl.getInstance()::deliver);
    }

    BusinessEventAsyncTaskProcessor(BiConsumer<NwBasicContext, BusinessEventLoadable> deliverer) {
        this.deliverer = deliverer;
    }

    @Override
    public Class<? extends AsyncTask> getProcessableTaskType() {
        return BusinessEventLoadable.class;
    }

    @Override
    public long getVersion() {
        return BusinessEventLoadable.CLASS_VERSION;
    }

    @Override
    public boolean shouldRecover() {
        // Recovery is switched off, which is why recover() below does nothing.
        return false;
    }

    @Override
    @SuppressWarnings("resource")
    public void process(AsyncTask task, Runnable acknowledge) {
        // The cast relies on only BusinessEventLoadable tasks being routed here, as
        // getProcessableTaskType declares; any other task type would raise ClassCastException.
        BusinessEventLoadable event = (BusinessEventLoadable) task;
        // Try-with-resources closes the context after delivery, whether deliver returns normally
        // or throws.
        try (NwContext userContext = new NwUserContextBuilder(event.getUser())
            .setTenant(event.getTenantStripe())
            .setZone(event.getZone())
            .setLifecycle(event.getLifecycle())
            .build()) {

            deliverer.accept(userContext, event);
        } catch (NwException e) {
            NwServerLogger.error(() -> "Unable to build NwContext", e);
            throw new BusinessEventException(
                e,
                BusinessEventErrorCode.ERROR_BUILDING_HANDLER_CONTEXT,
                event.getUser(),
                event.getTenantStripe(),
                event.getZone(),
                event.getLifecycle());
        }
    }

    @Override
    public void recover() {
    }
}

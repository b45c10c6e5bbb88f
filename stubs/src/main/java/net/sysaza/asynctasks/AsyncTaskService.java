package net.sysaza.asynctasks;

import java.util.ServiceLoader;

import net.sysaza.asynctasks.framework.AsyncTask;
import net.sysaza.asynctasks.framework.AsyncTaskProcessorProvider;
import net.sysaza.nwcontext.NwContext;

/**
 * Stand-in for the host platform's task scheduler: it hands each submitted task at once, on the caller's thread, to
 * the processor registered through ServiceLoader that takes its type.
 */
public final class AsyncTaskService {
    private static final AsyncTaskService SUBMISSION_INSTANCE = new AsyncTaskService();

    private AsyncTaskService() {
    }

    public static AsyncTaskService getSubmissionInstance() {
        return SUBMISSION_INSTANCE;
    }

    /**
     * The flag is the host scheduler's own; this stand-in runs every task at once and does not read it.
     */
    public void submit(NwContext nwContext, AsyncTask task, boolean flag) {
        ServiceLoader.load(AsyncTaskProcessorProvider.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(processor -> processor.getProcessableTaskType().isInstance(task))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No task processor takes " + task.getClass().getName()))
                .process(task, () -> { });
    }
}

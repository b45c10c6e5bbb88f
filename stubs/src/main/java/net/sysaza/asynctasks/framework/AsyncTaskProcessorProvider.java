package net.sysaza.asynctasks.framework;

/**
 * Stand-in for the host platform: a processor of one type of task, registered through ServiceLoader.
 */
public interface AsyncTaskProcessorProvider {
    Class<? extends AsyncTask> getProcessableTaskType();

    long getVersion();

    boolean shouldRecover();

    void process(AsyncTask task, Runnable acknowledge);

    void recover();
}

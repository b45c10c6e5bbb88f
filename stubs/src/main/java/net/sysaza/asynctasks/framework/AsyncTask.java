package net.sysaza.asynctasks.framework;

/**
 * Stand-in for the host platform: a task that {@link net.sysaza.asynctasks.AsyncTaskService} hands to a processor.
 */
public interface AsyncTask {
    String getName();
}

package refresh;

import app.task2.TaskDependencies;

/**
 * A refresh handed to the dispatcher, with the services it uses.
 */
public final class PageRefreshTask {
    /**
     * Set once at construction and never checked for null.
     */
    public final TaskDependencies dependencies;

    public PageRefreshTask(TaskDependencies dependencies) {
        this.dependencies = dependencies;
    }
}

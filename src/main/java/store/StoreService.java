package store;

/**
 * The store a refresh task reads (held by app.task2.TaskDependencies).
 */
public interface StoreService {
}

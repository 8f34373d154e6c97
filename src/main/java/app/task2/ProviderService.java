package app.task2;

/**
 * The provider a refresh task reads (held by TaskDependencies).
 */
public interface ProviderService {
}

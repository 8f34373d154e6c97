/*
 * Bundles an executor, a store service, a provider and a dispatcher into one immutable holder, so
 * a task can receive all four through a single constructor argument.
 */
package app.task2;

import java.util.concurrent.Executor;

import dispatch.DispatchService;
import store.StoreService;

public class TaskDependencies {
    public final Executor executor;
    public final StoreService store;
    public final ProviderService provider;
    public final DispatchService dispatcher;

    public TaskDependencies(Executor executor, StoreService store, ProviderService provider, DispatchService dispatcher) {
        this.executor = executor;
        this.store = store;
        this.provider = provider;
        this.dispatcher = dispatcher;
    }
}

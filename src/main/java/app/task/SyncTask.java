/*
 * Executor task that initializes every store in the runtime registry. Each registered entry that
 * is Initializable is initialized directly. Each StoreFactory has its inner stores looked up in
 * the registry's storesByFactory map and initialized one by one. The task produces no result.
 */
package app.task;

import registry.StoreRegistry;

import executor.RequestExecutor;
import executor.TaskContext;

import app.store.ClassFilter;
import app.store.Initializable;
import app.store.StoreFactory;
import app.store.TypedStore;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SyncTask extends RequestExecutor.Task {
    public SyncTask(RequestExecutor executor) {
        super(executor);
    }
    @Override public Object run(TaskContext context) {

        StoreRegistry registry = context.runtime.registry;
        // The registry fields are exposed untyped, so they are cast to the expected collection and
        // map types.
        Collection<ClassFilter> stores = (Collection<ClassFilter>) registry.stores;
        for (ClassFilter store : stores) {
            if (store instanceof Initializable) {
                ((Initializable) store).initialize();
            }
            // An entry may be both Initializable and a StoreFactory; in that case it is
            // initialized before its inner stores.
            if (store instanceof StoreFactory) {
                StoreFactory factory = (StoreFactory) store;
                // Every factory must have an entry in storesByFactory, otherwise get returns null
                // and the loop below throws NullPointerException.
                List<TypedStore> innerStores = (List<TypedStore>) ((Map) registry.storesByFactory).get(factory);
                for (TypedStore innerStore : innerStores) {
                    innerStore.initialize();
                }
            }
        }

        // The task only has side effects, so the executor receives null.
        return null;
    }
}

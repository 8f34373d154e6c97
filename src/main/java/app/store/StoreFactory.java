package app.store;

import android.app.Application;

import java.util.List;

/**
 * This class allows access to multiple {@link TypedStore}s, with each store
 * responsible for one class.
 */
public abstract class StoreFactory implements ClassFilter {

	public Application application;
	/**
	 * A null list accepts every class; an empty list accepts none.
	 */
	public List<Class<?>> allowedClasses;

	public StoreFactory(Application application, List<Class<?>> allowedClasses) {
		super();
		this.application = application;
		this.allowedClasses = allowedClasses;
	}

	@Override
	public boolean accepts(Class<?> type) {
		// No list means every class is accepted
		if (this.allowedClasses == null) {
			return true;
		}
		// Uses equals on class objects, so a subclass of a listed class is rejected.
		return this.allowedClasses.contains(type);
	}

	public abstract <DATA> TypedStore<DATA> createStore(Class<DATA> type);
}

package app.store;

import android.app.Application;

/**
 * This class gives access to stored values of a specific type.
 *
 * @param <T> the type to be accessed
 */
public abstract class TypedStore<T> implements ClassFilter, Initializable {

	/**
	 * Not set by this class; left for subclasses and callers to maintain.
	 */
	public boolean initialized;
	public Application application;
	public Class<T> dataType;

	/**
	 * Subclasses pass the class object so the generic type can be checked at runtime.
	 */
	public TypedStore(Application application, Class<T> type) {
		super();
		this.application = application;
		this.dataType = type;
	}

	/**
	 * Initializes the store.
	 */
	@Override
	public abstract void initialize();

	@Override
	public boolean accepts(Class<?> type) {
		// Exact match only: a subclass or superclass of the data type is not accepted. Throws if
		// type is null.
		return type.equals(this.dataType);
	}

	/**
	 * Merges the information from the provided data into its corresponding
	 * entity.
	 *
	 * @param local the local entity
	 * @param data  the data to be merged into the entity
	 * @return the entity with merged information
	 */
	public abstract T merge(T local, Object data);

	/**
	 * Creates an entity from the provided data.
	 *
	 * @param data      the data to be transformed into an entity
	 * @param timeStamp the time stamp of the data
	 * @return the created entity
	 */
	public abstract T createValue(Object data, long timeStamp);

	/**
	 * Checks if the data can be used to update an entity.
	 *
	 * @param data the data to check
	 * @return {@code true} if the data can be used to update the entity,
	 * 	{@code false} otherwise
	 */
	public abstract boolean matches(Object data);

}

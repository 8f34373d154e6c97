package app.store;

/**
 * Lets a caller ask whether an object handles a given class before using it.
 */
public interface ClassFilter {
	/**
	 * Checks if a class is handled by this object.
	 *
	 * @param type the class to check
	 * @return {@code true}, if the class is handled by this object,
	 * 	{@code false} otherwise
	 */
	boolean accepts(Class<?> type);
}

package app.concurrent;

/**
 * The Interface Priority Runnable return a priority
 */
public interface PriorityRunnable extends Runnable {

    /**
     * Gets the priority.
     *
     * @return the priority
     */
    int getPriority();

}

/*
 * A FutureTask carrying an int priority that defines its natural order, so a priority queue of
 * these tasks hands out the lowest number first.
 */
package app.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The Class PriorityFutureTask is a Priority related FutureTask class
 *
 * @param <T> the generic type
 */
public class PriorityFutureTask<T> extends FutureTask<T> implements Comparable {

    public int priority;

    public PriorityFutureTask(Runnable runnable, int priority, T result) {
        super(runnable, result);
        this.priority = priority;
    }

    public PriorityFutureTask(Callable<T> callable, int priority) {
        super(callable);
        this.priority = priority;
    }

    @Override
    public int compareTo(Object another) {
        // Example: priorities 1 and 5 give -4, so the task at 1 sorts ahead; Callables that the
        // executor queues at 0 precede tasks with a positive priority.
        return this.priority - ((PriorityFutureTask) another).priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final PriorityFutureTask other = (PriorityFutureTask) obj;
        // Equality uses only the priority, which matches compareTo returning 0 for equal
        // priorities.
        return this.priority == other.priority;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Priority 2 hashes to 31 * 1 + 2 = 33.
        result = prime * result + priority;
        return result;
    }
}

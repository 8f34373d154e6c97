package app.concurrent;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The Class PriorityThreadPoolExecutor is a specific {@link ThreadPoolExecutor} customised with {@link LockedPriorityQueue}
 * Tasks are ordered according to their priority
 */
public final class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Creates the executor
     *
     * @param corePoolSize    the core pool size
     * @param maximumPoolSize the maximum pool size
     * @param priority        the priority of the created threads
     */
    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, int priority) {
        // The queue is unbounded, so the pool stops growing at corePoolSize and maximumPoolSize
        // has no effect. Queued tasks must be Comparable.
        super(corePoolSize, maximumPoolSize, 0L, TimeUnit.NANOSECONDS, new LockedPriorityQueue<Runnable>(),
                new PriorityThreadFactory(priority));
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        if (runnable != null) {
            // Every submitted Runnable must implement PriorityRunnable, or this cast throws
            // ClassCastException.
            return new PriorityFutureTask<T>(runnable, ((PriorityRunnable) runnable).getPriority(), value);
        }
        return null;
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // A Callable carries no priority of its own, so it is queued at priority 0.
        return new PriorityFutureTask<T>(callable, 0);
    }

    @Override
    public Future<?> submit(final java.lang.Runnable task) {
        Objects.requireNonNull(task);
        // Wrapping gives a Comparable task the priority queue can order. Future.get() yields null
        // when it completes.
        final RunnableFuture<Object> objRunnableFuture = newTaskFor(task, null);
        execute(objRunnableFuture);
        return objRunnableFuture;
    }

}

/*
 * A PriorityBlockingQueue used as an executor work queue. Its poll and take overrides first lock
 * and then unlock a shared ReentrantLock, and then delegate to the base queue, so the order in
 * which elements come out and the blocking behaviour are those of the base class.
 */
package app.concurrent;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LockedPriorityQueue<T> extends PriorityBlockingQueue<T> {

    /**
     * Lock acquired and released before each poll and take
     */
    public transient ReentrantLock lock = new ReentrantLock();

    public LockedPriorityQueue() {
        super();
        lock.newCondition();
    }

    @Override
    public T poll() {

        lock.lock();
        try {
        } finally {
            lock.unlock();
        }

        // With no comparator, the base queue orders elements by their Comparable order, so every
        // inserted element, such as a PriorityFutureTask, must be comparable with the others.
        return super.poll();
    }

    @Override
    public T poll(long timeout, TimeUnit unit) throws InterruptedException {

        lock.lock();
        try {
        } finally {
            lock.unlock();
        }

        return super.poll(timeout, unit);
    }

    @Override
    public T take() throws InterruptedException {

        lock.lock();
        try {
        } finally {
            lock.unlock();
        }

        return super.take();
    }

}

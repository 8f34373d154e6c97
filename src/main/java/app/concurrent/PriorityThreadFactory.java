/*
 * Creates a new Thread for each runnable with the priority fixed at construction;
 * Thread.setPriority throws IllegalArgumentException for values outside 1 to 10.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    public int priority = 1;

    public PriorityThreadFactory(int priority) {
        super();
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread result = new Thread(r);
        result.setPriority(priority);
        return result;
    }
}

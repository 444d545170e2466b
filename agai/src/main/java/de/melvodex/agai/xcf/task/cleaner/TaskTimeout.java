/*
 * Holds a task with a nanosecond deadline, set from System.nanoTime when built and reset by each
 * update, so the delay a delay queue reads shrinks toward zero and turns negative once the timeout
 * passes without a refresh.
 */
package de.melvodex.agai.xcf.task.cleaner;

import de.melvodex.agai.xcf.task.Task;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Pairs a task with a deadline so a DelayQueue releases it once the timeout has elapsed
 * without a refresh.
 */
class TaskTimeout implements Delayed {

    private final Task task;
    private final long timeout;
    private long deadline;

    TaskTimeout(Task task, long timeout) {
        this.task = task;
        // The argument is in milliseconds and is stored in nanoseconds; for example, 10000 ms
        // becomes 10,000,000,000 ns.
        this.timeout = TimeUnit.MILLISECONDS.toNanos(timeout);
        calcDeadline();
    }
    
    final Task getTask() {
        return task;
    }
    
    final void update() {
        calcDeadline();
    }
    
    private void calcDeadline() {
        deadline = System.nanoTime() + timeout;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        final long delay = deadline - System.nanoTime();
        return unit.convert(delay, TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        return Long.compare(getDelay(TimeUnit.NANOSECONDS), o.getDelay(TimeUnit.NANOSECONDS));
    }
}

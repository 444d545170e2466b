/*
 * Adds tasks without waiting: the untimed variant fails at once on a full queue, and the timed
 * variant waits up to the given time.
 */
package de.melvodex.agai.xcf.task.queue;

import de.melvodex.agai.xtt.server.ServerTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Simple implementation of {@link TaskAdditionPolicy} wrapping the
 * {@link BlockingQueue#offer(java.lang.Object) offer(T)} method.
 */
public class QueueOfferPolicy implements TaskAdditionPolicy {

    @Override
    public boolean add(BlockingQueue<ServerTask> queue, ServerTask data) {
        return queue.offer(data);
    }

    @Override
    public boolean add(BlockingQueue<ServerTask> queue, ServerTask data,
                       long timeout, TimeUnit unit) {
        try {
            return queue.offer(data, timeout, unit);
        } catch (InterruptedException ex) {
            return false;
        }
    }
}

/*
 * Adds a server task to a blocking queue without waiting for space in the untimed form and at most
 * the given timeout in the timed form, returning false when the queue stays full.
 */
package de.melvodex.agai.xtt.queue;

import de.melvodex.agai.xtt.server.ServerTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class QueueOfferPolicy implements TaskAdditionPolicy {
    
    @Override
    public <T> boolean add(BlockingQueue<ServerTask<T>> queue, ServerTask<T> data) {
        return queue.offer(data);
    }

    @Override
    public <T> boolean add(BlockingQueue<ServerTask<T>> queue, ServerTask<T> data, long timeout, TimeUnit unit) {
        try {
            return queue.offer(data, timeout, unit);
        } catch (InterruptedException ex) {
            // An interrupt during the timed wait is reported as false, the same as a timeout.
            return false;
        }
    }
    
}

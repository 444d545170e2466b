/*
 * Adds a server task to a blocking queue, waiting without limit for space in the untimed form and
 * at most the given timeout in the timed form.
 */
package de.melvodex.agai.xtt.queue;

import de.melvodex.agai.xtt.server.ServerTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class QueuePutPolicy implements TaskAdditionPolicy {

    @Override
    public <T> boolean add(BlockingQueue<ServerTask<T>> queue, ServerTask<T> data) {
        try {
            queue.put(data);
            return true;
        } catch (InterruptedException ex) {
            // An interrupt while waiting for space yields false, so the caller treats the task as
            // not queued.
            return false;
        }
    }

    @Override
    public <T> boolean add(BlockingQueue<ServerTask<T>> queue, ServerTask<T> data, long timeout, TimeUnit unit) {
        try {
            return queue.offer(data, timeout, unit);
        } catch (InterruptedException ex) {
            return false;
        }
    }
}

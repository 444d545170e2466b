/*
 * Adds tasks by waiting for room: the untimed variant blocks until space frees, and the timed
 * variant gives up after the given wait.
 */
package de.melvodex.agai.xcf.task.queue;

import de.melvodex.agai.xtt.server.ServerTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Simple implementation of {@link TaskAdditionPolicy} wrapping the {@link
 * BlockingQueue#put(java.lang.Object) put(T)} method.
 */
public class QueuePutPolicy implements TaskAdditionPolicy {

    @Override
    public boolean add(BlockingQueue<ServerTask> queue, ServerTask data) {
        try {
            // Blocks without limit until the queue has space.
            queue.put(data);
            return true;
        } catch (InterruptedException ex) {
            // An interrupt while blocked is turned into false, so the caller sees it as a failed
            // addition.
            return false;
        }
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

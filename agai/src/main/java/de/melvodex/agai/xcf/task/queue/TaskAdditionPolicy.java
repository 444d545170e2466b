package de.melvodex.agai.xcf.task.queue;

import de.melvodex.agai.xtt.server.ServerTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decides how Tasks are put into a BlockingQueue instance and performs the
 * actual operation.
 */
public interface TaskAdditionPolicy {

    /**
     * Inserts the specified element into the queue according to this policy.
     *
     * @param queue {@link BlockingQueue} to work on
     * @param data  the element to insert
     * @return {@code true} if the element was added to this queue, {@code
     *         false} otherwise
     */
    boolean add(BlockingQueue<ServerTask> queue, ServerTask data);

    /**
     * Inserts the specified element into the queue according to this policy,
     * with a wait time for policies that wait for space to become available.
     *
     * @param queue   {@link BlockingQueue} to work on
     * @param data    the element to insert
     * @param timeout how long to wait before giving up, in units of
     *                {@code unit}
     * @param unit    a {@code TimeUnit} determining how to interpret the
     *                {@code timeout} parameter
     * @return {@code true} if the element was added to this queue, {@code
     *         false} otherwise
     */
    boolean add(BlockingQueue<ServerTask> queue, ServerTask data, long timeout,
                TimeUnit unit);
}

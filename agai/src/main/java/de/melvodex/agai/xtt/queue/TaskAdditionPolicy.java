/*
 * Strategy for adding a server task to a blocking queue, returning whether it was added; the timed
 * form bounds the wait.
 */
package de.melvodex.agai.xtt.queue;

import de.melvodex.agai.xtt.server.ServerTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public interface TaskAdditionPolicy {
    <T> boolean add(BlockingQueue<ServerTask<T>> queue, ServerTask<T> task);
    <T> boolean add(BlockingQueue<ServerTask<T>> queue, ServerTask<T> task, 
        long timeout, TimeUnit unit);
}

/*
 * Replaces whatever is queued with the newest task: under the queue's monitor the queue is drained
 * and the new task offered, then each drained task still initiated is rejected. The timed form
 * ignores its timeout and behaves like the untimed one.
 */
package de.melvodex.agai.xtt.queue;

import de.melvodex.agai.xtt.StateChangeFailedException;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.server.ServerTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ensures that only the most recently added task is in the queue
 * (in terms of being processed).
 */
public class ReceiveLastPolicy implements TaskAdditionPolicy {

    @Override
    public <T> boolean add(BlockingQueue<ServerTask<T>> queue, ServerTask<T> data) {
        List<ServerTask> oldTasks = new ArrayList<ServerTask>(queue.size());
        boolean result;
        synchronized(queue) {
            queue.drainTo(oldTasks);
            result = queue.offer(data);
        }
        
        // Rejection runs after the monitor is released; tasks already past initiated are left
        // untouched.
        for (ServerTask task : oldTasks) {
            try {
                if (task.getState() == TaskState.initiated)
                    task.reject();
            } catch (StateChangeFailedException ex) {
                // A failed rejection is only logged, and the remaining drained tasks are still
                // handled.
                Logger.getLogger(ReceiveLastPolicy.class.getName()).log(Level.WARNING, null, ex);
            }
        }
        return result;
    }

    @Override
    public <T> boolean add(BlockingQueue<ServerTask<T>> queue, ServerTask<T> data, long timeout, TimeUnit unit) {
        return add(queue, data);
    }

}

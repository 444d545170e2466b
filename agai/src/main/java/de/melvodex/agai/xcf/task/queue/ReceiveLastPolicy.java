package de.melvodex.agai.xcf.task.queue;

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
 * Implementation of {@link TaskAdditionPolicy} that keeps only the newest task:
 * all pending tasks are removed from the queue before the new task is offered,
 * and those of them that are still initiated get rejected.
 */
public class ReceiveLastPolicy implements TaskAdditionPolicy {

    @Override
    public boolean add(BlockingQueue<ServerTask> queue, ServerTask data) {
        List<ServerTask> oldTasks = new ArrayList<ServerTask>(queue.size());
        boolean result;
        // Draining and offering under the queue's lock keeps other callers that also lock the
        // queue from adding between the two steps; the queue's own methods do not take this lock.
        synchronized (queue) {
            queue.drainTo(oldTasks);
            result = queue.offer(data);
        }
        // Rejection happens outside the lock. Drained tasks that are no longer initiated are
        // dropped without any state change.
        for (ServerTask task : oldTasks) {
            try {
                if (task.getState() == TaskState.initiated) {
                    task.reject();
                }
            } catch (StateChangeFailedException ex) {
                Logger.getLogger(ReceiveLastPolicy.class.getName())
                        .log(Level.WARNING, null, ex);
            }
        }
        return result;
    }

    @Override
    public boolean add(BlockingQueue<ServerTask> queue, ServerTask data,
                       long timeout, TimeUnit unit) {
        // The wait time is ignored because the queue was just emptied, so the offer needs no wait.
        return add(queue, data);
    }
}

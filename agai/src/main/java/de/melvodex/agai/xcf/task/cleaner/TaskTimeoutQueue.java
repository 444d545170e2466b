package de.melvodex.agai.xcf.task.cleaner;

import java.util.concurrent.DelayQueue;

class TaskTimeoutQueue extends DelayQueue<TaskTimeout> {

    /**
     * Restarts the timeout of an entry and moves it to its new place in the queue.
     */
    final void update(TaskTimeout tTimeout) {

        if (tTimeout == null) {
            throw new NullPointerException("Null is no valid task.");
        }

        // Entries no longer in the queue, such as ones already taken, get a new deadline but are
        // not added again.
        tTimeout.update();

        //re-insert the entry with its new deadline so the queue
        //order reflects it
        if (this.remove(tTimeout)) {
            this.offer(tTimeout);
        }
    }
}

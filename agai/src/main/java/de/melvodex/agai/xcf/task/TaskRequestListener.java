package de.melvodex.agai.xcf.task;

/**
 * Hears of the task events of a {@link MemoryTaskListener}.
 */
public interface TaskRequestListener
{

    /**
     * Called with the task and the state it changed to.
     */
    void stateChanged(TaskEvent evt);
}

/*
 * Observes task events without tracking tasks: each event gets a fresh Task, and a finished task
 * needs no cleanup.
 */
package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xtt.TaskState;

import net.sf.xcf.event.MemoryEvent;

public class MemoryTaskObserver extends MemoryTaskListener
{
    @Override
    protected Task findTaskFor(MemoryEvent e)
    {
        return new Task(e.getXcfId(), e.getData());
    }

    @Override
    protected void taskDone(MemoryEvent e, Task t, TaskState state)
    {

    }
}

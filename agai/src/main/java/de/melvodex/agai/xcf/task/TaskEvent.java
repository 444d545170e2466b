/*
 * Pairs a Task with the state it reached in one change and the memory event that carried it. The
 * state is held apart from the Task, so it stays what this event reported even after later updates
 * change the Task.
 */
package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xtt.TaskState;

import net.sf.xcf.event.MemoryEvent;

/**
 * A state change of a task, with the memory event that carried it.
 */
public class TaskEvent
{

    private final Task task;
    private final TaskState state;
    private final MemoryEvent memoryEvent;

    public TaskEvent(Task task, TaskState state, MemoryEvent memoryEvent)
    {
        this.task = task;
        this.state = state;
        this.memoryEvent = memoryEvent;
    }

    public Task getTask()
    {
        return task;
    }

    public TaskState getState()
    {
        return state;
    }

    @Override
    public String toString()
    {
        return "TaskEvent[id=" + task.getId() + ", state=" + state + ", " + memoryEvent + "]";
    }
}

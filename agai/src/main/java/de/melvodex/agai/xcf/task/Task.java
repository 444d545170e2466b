package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xtt.TaskState;

import net.sf.xcf.transport.XOPData;

/**
 * A task document in a memory, as a memory listener follows it. The state is INVALID until the
 * first update.
 */
public class Task
{

    private final String id;
    private XOPData spec;
    private TaskState state = TaskState.INVALID;

    public Task(String id, XOPData spec)
    {
        // Fixed for the life of the task, while the spec and state change through update.
        this.id = id;
        this.spec = spec;
    }

    public String getId()
    {
        return id;
    }

    public synchronized XOPData getCurrentSpec()
    {
        return spec;
    }

    public synchronized TaskState getCurrentState()
    {
        return state;
    }

    /**
     * Spec and state are replaced under one lock, so neither getter sees a half-finished update.
     */
    public synchronized void update(XOPData newSpec, TaskState newState)
    {
        spec = newSpec;
        state = newState;
    }
}

/*
 * Holds one immutable task change notification for the RSB buses: ID, origin, state and serial are
 * stored here, and the payload and task name go to BaseMessage. Each instance also carries an
 * empty TaskState protobuf that the buses' update methods use as the template to fill in.
 */
package de.melvodex.agai.xtt.eb.rsb;

import de.melvodex.agai.eb.BaseMessage;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import rst.communicationpatterns.TaskStateType;

public class RSBEvent<T>
        extends BaseMessage<T>
        implements TaskChangeNotification<T> {

    private final TaskBus<T> bus;
    private final String id;
    private final TaskOrigin origin;
    private final TaskState state;
    private final int serial;
    /**
     * Starts as an empty, partially built TaskState; update reads it but stores its filled-in copy
     * elsewhere, so this holder stays empty.
     */
    TaskStateType.TaskState holder;
    
    RSBEvent(TaskBus<T> bus,
            String taskName,
            String id,
            TaskOrigin origin,
            TaskState state,
            int serial,
            T specification) {
        super(specification, null, taskName);
        this.bus = bus;
        this.id = id;
        this.origin = origin;
        this.state = state;
        this.serial = serial;
        holder = TaskStateType.TaskState.newBuilder().buildPartial();
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public TaskOrigin getOrigin() {
        return origin;
    }

    @Override
    public int getSerial() {
        return serial;
    }

    @Override
    public TaskState getState() {
        return state;
    }

    public TaskStateType.TaskState getHolder() {
        return holder;
    }

    @Override
    public Throwable getThrowable() {
        // Returns a new placeholder Throwable on every call and never null, so callers cannot use
        // null to tell that no error is present.
        return new Throwable("Exception are not yet supported");
    }
}

/*
 * Carries one task change notification: a payload plus the task's ID, origin, serial number and
 * state, on top of the sender, category, timestamps and removal flag kept by BaseMessage. Every
 * field is fixed at construction except the throwable, which setThrowable may attach later and
 * getThrowable returns. The two shorter constructors both pass -1 as the send timestamp. One takes
 * the receive time from the system clock and the other from the caller.
 */
package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.eb.BaseMessage;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.logging.Logger;

/**
 * Base class for messages distributed by the XTT framework. Specifications can
 * be arbitrary as long as a transport can convert them to something understood
 * by the XTT serverside framework.
 *
 * @param <T> Type of the specification.
 */
public class DefaultTaskMessage<T> extends BaseMessage<T> implements TaskChangeNotification<T> {

    protected static final Logger logger = Logger.getLogger(TaskMessage.class.getName());
    protected final String id;
    protected final TaskOrigin origin;
    protected final int serial;
    protected final TaskState state;
    /**
     * Stays null until setThrowable is called, so getThrowable returns null for messages that
     * never had an error attached.
     */
    private Throwable throwable;

    public DefaultTaskMessage(T data, String senderID, String category, long receiveTimestamp, long sendTimestamp, boolean isRemoval, String id, TaskOrigin origin, int serial, TaskState state) {
        super(data, senderID, category, receiveTimestamp, sendTimestamp, isRemoval);
        this.id = id;
        this.origin = origin;
        this.serial = serial;
        this.state = state;
    }

    public DefaultTaskMessage(T data, String senderID, String category, boolean isRemoval, String id, TaskOrigin origin, int serial, TaskState state) {
        // The receive timestamp is the moment of construction, and -1 marks the send time as not
        // set.
        this(data, senderID, category, System.currentTimeMillis(), -1, isRemoval, id, origin, serial, state);
    }

    public DefaultTaskMessage(T data, String senderID, String category, boolean isRemoval, long receiveTimestamp, String id, TaskOrigin origin, int serial, TaskState state) {
        // The same as the clock-based constructor, except that the caller supplies the receive
        // time, for example one taken from an incoming event.
        this(data, senderID, category, receiveTimestamp, -1, isRemoval, id, origin, serial, state);
    }

    public void setThrowable(Throwable t) {
        this.throwable = t;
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

    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        // Appends the task fields after BaseMessage's own text, so both sets of fields appear in
        // one string.
        return super.toString() + ", id=" + id + ", serial=" + serial
                + ", origin=" + origin
                + ", state=" + state;
    }
}

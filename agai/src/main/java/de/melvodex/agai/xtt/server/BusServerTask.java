package de.melvodex.agai.xtt.server;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.StateChangeFailedException;
import de.melvodex.agai.xtt.Task;
import de.melvodex.agai.xtt.TaskAbortException;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A server-side representation of a task.
 */
public class BusServerTask<S> extends Task<S> {
    /**
     * Server-side task whose state changes are derived from the current notification and published
     * on the bus.
     */
    private static final Logger logger = Logger.getLogger(BusServerTask.class.getName());

    private TaskBus bus;

    /**
     * Creates a server-side task representation that is connected to
     * a task bus via the TCN.
     */
    public BusServerTask(TaskBus bus, TaskChangeNotification<S> tcn) {
        // The notification is handed to the superclass before the null check, so a null
        // notification still reaches the superclass constructor first.
        super(tcn);
        if (bus == null || tcn == null)
            throw new NullPointerException("bus=" + bus + ", task=" + tcn);
        this.bus = bus;
    }

    /**
     * Checks whether the current task state is among the given set.
     */
    protected final void checkNotInState(TaskState targetState, TaskState... notAllowed)
    throws StateChangeFailedException {
        for (TaskState badState : notAllowed)
            if (getState() == badState)
                throw new StateChangeFailedException(
                    "Cannot go from " + getState() + " to " + targetState);
    }
    
    /**
     * Only the client-requested abort state is checked here, not the terminal aborted state.
     */
    protected final void checkNotAborted() throws TaskAbortException {
        if (TaskState.abort == getState())
            throw new TaskAbortException("Task was aborted already");
    }

    /**
     * This method should be called at some point when the task represented
     * by this object is accepted. It should be called as soon as possible
     * after the task was created and does not need to be explicitly called
     * if there is no need to differentiate between initiated and accepted
     * tasks.
     * @throws StateChangeFailedException if the current state is one of
     * aborted, failed, or completed
     */
    public synchronized void accept() throws StateChangeFailedException, TaskAbortException {
        // Accepting from initiated, accepted or result_available passes; rejected is not among the
        // blocked states.
        checkNotInState(TaskState.accepted, TaskState.aborted, TaskState.failed, TaskState.completed);
        checkNotAborted();  // is this necessary (update callers) ?
        System.err.println("accepting task " + this);
        update(TaskState.accepted, null);
        System.err.println("accepting task " + this);
    }

    /**
     * Rejects the task represented by this object.
     * @throws StateChangeFailedException if the current state is one of
     * aborted, failed, or completed
     */
    public synchronized void reject() throws StateChangeFailedException {
        // A task can be rejected even after it was accepted, as long as it has not reached a
        // terminal state.
        checkNotInState(TaskState.rejected, TaskState.aborted, TaskState.failed, TaskState.completed);
        update(TaskState.rejected, null);
    }

    /**
     * Confirms a client update request by going back to the accepted state.
     * @throws StateChangeFailedException if the current state is not update
     */
    public synchronized void accept_update() throws StateChangeFailedException {
        // Only an update requested by the client can be confirmed; the task then returns to
        // accepted.
        if (getState() != TaskState.update)
            throw new StateChangeFailedException("Can only confirm update in update state, not " + getState());
        update(TaskState.accepted, null);
    }

    /**
     * This method should be called at some point when the accepted
     * task has a result representation that can be sent back to the client
     * and potentially needs to be updated afterwards (e.g. perception events).
     * @throws StateChangeFailedException if the current state is one of
     * aborted, failed, or completed
     */
    public synchronized void resultAvailable() throws StateChangeFailedException {
        // The rejected state is passed as the target only for the error message; the new state is
        // result_available.
        checkNotInState(TaskState.rejected, TaskState.aborted, TaskState.failed, TaskState.completed);
        update(TaskState.result_available, null);
    }
    
    /**
     * This method indicates successful completion of this task.
     * @throws StateChangeFailedException if the current state is one of
     * aborted, failed, or rejected
     */
    public synchronized void complete() throws StateChangeFailedException {
        // Completing is allowed from any state except rejected, aborted and failed, including
        // completed itself.
        checkNotInState(TaskState.completed, TaskState.rejected, TaskState.aborted, TaskState.failed);
        update(TaskState.completed, null);
    }

    /**
     * Updates this task to notify the client that something went wrong
     * and the task could not be completed.
     * @param ex exception with error description to be sent back to client
     * (can be null, but in that case a warning is logged)
     */
    public synchronized void failed(Throwable ex)
            throws StateChangeFailedException {
        // No state check: failed can be entered from any state, including terminal ones.
        if (ex == null) {
            logger.warning("Failed state with no exception set");
        }
        update(TaskState.failed, ex);
    }

    /**
     * Signals that a requested client abort has been refused.
     * @throws IllegalStateException if the state was not abort when called
     */
    public synchronized void abort_failed()
            throws StateChangeFailedException {
        // Thrown as an unchecked exception since calling this without a client abort request is a
        // programming error.
        if (TaskState.abort != getState())
            throw new IllegalStateException("No cancellation requested by client!");
        update(TaskState.abort_failed, null);
    }

    /**
     * Signals that a requested client update has been refused.
     * @throws IllegalStateException if the state was not update when called
     */
    public synchronized void update_rejected()
            throws StateChangeFailedException {
        if (TaskState.update != getState())
            throw new IllegalStateException("No update requested by client!");
        update(TaskState.update_rejected, null);
    }

    /**
     * This method should be called by the implementation on its
     * regular termination after a client abort request to notify
     * the client about successful task cancellation.
     * @throws IllegalStateException if the state was not abort when called
     */
    public synchronized void aborted()
            throws StateChangeFailedException {
        // Valid only while a client abort request is pending; the task then moves to the terminal
        // aborted state.
        if (TaskState.abort != getState())
            throw new IllegalStateException("No cancellation requested by client!");
        update(TaskState.aborted, null);
    }

    /**
     * Issues an update with the content of <code>newTCN</code>.
     * This is primarily meant to apply a task update generated locally.
     * If it can be determined that <code>newTCN</code> is out of date
     * (as compared with its local state), then no update is performed
     * (this method still returns normally).
     * @param newTCN the new state
     * @throws StateChangeFailedException if the state transition
     * of the internal state to the one in <code>newTCN</code> is illegal
     */
    synchronized void updateFromMemory(TaskChangeNotification newTCN) throws StateChangeFailedException {
        if (logger.isLoggable(Level.FINE))
            logger.entering("ServerTask", "updateFromMemory", newTCN.getValue());
        // Older notifications are dropped silently, so repeated or late updates are harmless.
        if (isSerialOutdated(newTCN))
            return;
        TaskState prevState = tcn.getState();
        TaskState newState = newTCN.getState();
        if (prevState != null && prevState != newState) {
            logger.log(Level.FINE, "my state: {0}, requested state: {1}",
                    new Object[]{prevState, newState});
            // Leaving a terminal state is refused; an identical state or no previous state is
            // always accepted.
            if (prevState.isTerminal())
                throw new StateChangeFailedException(prevState + " is terminal, cannot go to " + newState);
        }
        // Replaced locally only; nothing is sent to the bus here.
        tcn = newTCN;
    }    
    
    /**
     * Creates a new task update notification with state <code>state</code>
     * and attached exception <code>exception</code>, keeping the value of
     * the previous notification, derives a new task change notification
     * from it, and sends this to the bus.
     * @param state new task state
     * @param exception error info
     * @throws StateChangeFailedException if the notification could not
     * be sent out
     */
    synchronized void update(TaskState state, Throwable exception)
            throws StateChangeFailedException {
        logger.log(Level.FINE, "updating state from {0} to {1} (exception: {2})",
                new Object[]{tcn.getState(), state, exception});
        // The local notification is replaced before sending, so a failed send leaves the new state
        // recorded locally although the bus never saw it.
        tcn = bus.createDerived(tcn, state, tcn.getValue(), exception);
        try {
            bus.update(tcn);
        } catch (BusException ex) {
            throw new StateChangeFailedException("Could not send out notification", ex);
        }
    }

    /**
     * This should be called when the client requests this task to be cancelled.
     * It is called by {@link TaskHandler}.
     * @return true iff interruption was honored
     */
    protected boolean cancel() {
        // True means the cancellation can go ahead: already aborting, or still active. Finished,
        // rejected or update states refuse.
        switch (tcn.getState()) {
            case aborted:
            case abort:
                return true;
            case initiated:
            case accepted:
            case result_available:
                logger.log(Level.WARNING,
                        "Hmm, canceling but state is {0}", tcn.getState());
                return true;
            default:
                return false;
        }
    }

    /**
     * @return true iff the task is in a terminal state
     */
    public boolean isDone() {
        // Rejected is not listed and so counts as not done.
        switch (tcn.getState()) {
            case aborted:
            case completed:
            case failed:
                return true;
            case initiated:
            case accepted:
            case result_available:
            case update:
            case update_rejected:
            case abort:
                // FALLTHROUGH
            default:
                return false;
        }
    }

    /**
     * @return true iff the task is in an aborted state
     */
    public boolean isCancelled() {
        return TaskState.aborted == tcn.getState();
    }

    /**
     * Identity is the task ID, so two objects for the same task are equal and share one entry in
     * hash-based maps.
     */
    @Override public int hashCode() {
        return tcn.getID().hashCode();
    }

    @Override public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final BusServerTask other = (BusServerTask) obj;
        // Both notifications are compared by ID; the same reference, including both null, counts
        // as equal.
        if (this.tcn != other.tcn && (this.tcn == null || !this.tcn.getID().equals(other.tcn.getID())))
            return false;
        return true;
    }

    @Override public String toString() {
        return "ServerTask[id=" + tcn.getID() + ", state=" + tcn.getState() + "]";
    }
}

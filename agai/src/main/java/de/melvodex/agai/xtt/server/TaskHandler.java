/*
 * Tracks server-side tasks by ID and reacts to task change notifications from a task-server bus,
 * with this handler registered as the bus listener. Each notification passes through handle, which
 * drops events not sent by the submitter and looks up the stored task or builds one with initTask.
 * A task with no stored state is started with runTask, and every task is then dispatched on its
 * state to updateTask, removal, or interruptTask. Subclasses supply those hooks and may override
 * canUpdate. The tasks map is shared state, and handle is synchronized on the handler, so
 * notifications are processed one at a time.
 */
package de.melvodex.agai.xtt.server;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.eb.BusListener;
import de.melvodex.agai.eb.EventBus;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xtt.StateChangeFailedException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps track of active tasks and publishes events on the given bus.
 * 
 * @param <T>
 *            specialized task type
 * @param <S>
 *            event data types
 */
public abstract class TaskHandler<T extends BusServerTask, S> implements BusListener<S, TaskChangeNotification<S>> {

	private static final Logger logger = Logger.getLogger(TaskHandler.class.getName());

	protected TaskBus bus;
	/**
	 * Hashtable for bookkeeping
	 */
	private ConcurrentHashMap<String, T> tasks;

	public TaskHandler(TaskBus bus) throws BusException {
		tasks = new ConcurrentHashMap<String, T>();
		this.bus = bus;
		// The bus type is checked before setListener, so a wrong bus throws without this handler
		// ever being registered on it.
		if (bus.getBusType() != EventBus.BusType.TaskServer)
			throw new IllegalArgumentException("Server bus is required.");
		bus.setListener(this);
	}

	public void shutdown() throws BusException {
		// The listener is removed before the bus is closed.
		bus.removeListener();
		bus.close();
	}

	protected final T addTask(T tc) {
		logger.entering(TaskHandler.class.getName(), "addTask", new Object[] { tc, tc.getID() });
		// putIfAbsent makes registration atomic: a second task with the same ID throws and leaves
		// the first one stored.
		if (tasks.putIfAbsent(tc.getID(), tc) != null)
			throw new IllegalStateException("State already exists");
		return tc;
	}

	protected T removeTask(T tc) {
		logger.entering(TaskHandler.class.getName(), "removeTask", new Object[] { tc, tc.getID() });
		// Removal goes by ID only and returns whatever task was stored under it, or null if there
		// was none.
		return tasks.remove(tc.getID());
	}

	/**
	 * Get state from internal storage
	 */
	protected final T getTask(String id) {
		// ConcurrentHashMap rejects null keys, so this check fails early with a message that names
		// the cause.
		if (id == null)
			throw new NullPointerException("No id in given task");
		logger.entering(TaskHandler.class.getName(), "getTask", id);
		return tasks.get(id);
	}

	/**
	 * Initialize task from notification
	 * 
	 * @throws TransportConversionException
	 * @throws StateChangeFailedException
	 */
	protected abstract T initTask(TaskChangeNotification<S> ev) throws TransportConversionException,
			StateChangeFailedException;

	/**
	 * Start given task notification
	 */
	protected abstract void runTask(T tc) throws StateChangeFailedException;

	/**
	 * Can this handler handle update requests
	 */
	protected boolean canUpdate() {
		// With the default of false, handle answers every task in the update state with
		// update_rejected.
		return false;
	}

	/**
	 * Interrupt running task
	 */
	protected abstract boolean interruptTask(T tc);

	/**
	 * Update corresponding runnable or future
	 */
	protected abstract void updateTask(T tc);

	@Override
	public synchronized void handle(TaskChangeNotification<S> ev) {
		logger.entering(TaskHandler.class.getName(), "handle {0}", new Object[] { ev });
		if (ev.getOrigin() != TaskOrigin.Submitter) {
			logger.fine("Got non-submitter origin, ignoring event");
			return;
		}
		T tc = null;
		try {
			tc = getTask(ev.getID());
			// INVALID marks a task that was not found in storage, so the first switch below only
			// starts tasks that initTask has just created.
			TaskState currentState = TaskState.INVALID;
			if (null != tc) {
				// update current ev from our stored task
				currentState = tc.getState();
				tc.updateFromMemory(ev);
			} else {
				// new task
				tc = initTask(ev);
			}
			// initTask may return null for notifications this handler does not take; they are
			// logged and skipped.
			if (null == tc) {
				logger.log(Level.INFO, "unmatched task");
				return;
			}
			// INITIAL
			switch (currentState) {
			// Only a new task in the initiated or update state is started; new tasks in any other
			// state fall through without runTask.
			case INVALID:
				switch (tc.getState()) {
				case initiated:
				case update:
					runTask(tc);
					break;
				}
			}

			// UPDATE
			switch (tc.getState()) {
			case update:
				if (canUpdate())
					updateTask(tc);
				else
					tc.update_rejected();
				break;
			case accepted:
				logger.log(Level.FINE, "event '{0}' already accepted, running nevertheless", ev);
				break;
			case completed:
				// Dropping a completed task means a later notification with the same ID finds
				// nothing stored and goes through initTask again.
				this.removeTask(tc);
				break;
			case abort:
				// If interruptTask returns false, the task is marked abort_failed.
				if (!interruptTask(tc))
					tc.abort_failed();
				break;
			default:
				logger.log(Level.FINE, "cannot handle event '{0}': inappropriate state '{1}'", new Object[] { ev,
						tc.getState() });
				break;
			}
		} catch (StateChangeFailedException ex) {
			logger.log(Level.WARNING, "cannot handle event {0}: {1}", new Object[] { ev, ex.getMessage() });
			ex.printStackTrace();
		} catch (TransportConversionException ex) {
			logger.warning("Received event with no state info");
		}
		logger.exiting(TaskHandler.class.getName(), "handleEvent", tc);
	}
}

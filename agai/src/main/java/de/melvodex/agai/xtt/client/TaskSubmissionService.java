package de.melvodex.agai.xtt.client;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.eb.BusListener;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client side of a task bus: submits tasks and follows them. Every notification from the bus
 * updates its task, then the listeners hear of it; a task that was not submitted here reaches them
 * as a {@link ClientTask} of that notification.
 *
 * @param <S> the specification type
 */
public class TaskSubmissionService<S> implements BusListener<S, TaskChangeNotification<S>> {

	private static final Logger logger = Logger.getLogger(TaskSubmissionService.class.getName());

	private final TaskBus<S> bus;
	/* Map: Task ID->Task, until the task ends */
	private final Map<String, CancellableTask<S>> runningTasks = new HashMap<String, CancellableTask<S>>();
	private final List<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();

	/**
	 * Becomes the listener of the bus.
	 */
	public TaskSubmissionService(TaskBus<S> bus) throws BusException {
		this.bus = bus;
		bus.setListener(this);
	}

	public void addListener(TaskListener listener) {
		listeners.add(listener);
	}

	/**
	 * Sends a new task through the bus. The task is recorded before any notification about it is
	 * handled.
	 */
	public CancellableTask<S> submit(S spec) throws TaskCommunicationException {
		synchronized (runningTasks) {
			CancellableTask<S> task = new CancellableTask<S>(bus, bus.send(spec));
			runningTasks.put(task.getID(), task);
			return task;
		}
	}

	@Override
	public void handle(TaskChangeNotification<S> tcn) {
		ClientTask<S> task;
		synchronized (runningTasks) {
			task = runningTasks.get(tcn.getID());
			if (task == null) {
				task = new ClientTask<S>(tcn);
			} else if (!task.update(tcn)) {
				logger.log(Level.FINE, "Ignoring outdated notification {0}", tcn);
				return;
			}
			if (tcn.getState().isTerminal())
				runningTasks.remove(tcn.getID());
		}
		for (TaskListener listener : listeners)
			listener.stateChanged(task);
	}
}

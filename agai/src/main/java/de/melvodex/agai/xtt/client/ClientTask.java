package de.melvodex.agai.xtt.client;

import de.melvodex.agai.xtt.Task;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

/**
 * A task as a client sees it, kept at the latest notification from its bus.
 *
 * @param <S> the specification type
 */
public class ClientTask<S> extends Task<S> {

	public ClientTask(TaskChangeNotification<S> tcn) {
		super(tcn);
	}

	/**
	 * Takes the new notification unless it is outdated, and wakes the threads waiting for this
	 * task.
	 * @return false if the notification was outdated
	 */
	synchronized boolean update(TaskChangeNotification<S> newTCN) {
		// The check and the swap happen under one lock, so an older notification cannot overwrite
		// a newer one.
		if (isSerialOutdated(newTCN))
			return false;
		tcn = newTCN;
		// Wakes the threads blocked in get() on this task.
		notifyAll();
		return true;
	}

	@Override public String toString() {
		return "ClientTask[id=" + getID() + ", state=" + getState() + "]";
	}
}

package de.melvodex.agai.xtt;

import de.melvodex.agai.xtt.eb.TaskChangeNotification;

/**
 * A task as known from its latest change notification.
 *
 * @param <S> the specification type
 */
public class Task<S> {

	/**
	 * Volatile so that reads outside a lock see the notification that update last set.
	 */
	protected volatile TaskChangeNotification<S> tcn;

	public Task(TaskChangeNotification<S> tcn) {
		this.tcn = tcn;
	}

	public String getID() {
		return tcn.getID();
	}

	public TaskState getState() {
		return tcn.getState();
	}

	public S getSpec() {
		return tcn.getValue();
	}

	/**
	 * True when newTCN is older than the current notification.
	 */
	public boolean isSerialOutdated(TaskChangeNotification<S> newTCN) {
		// An equal serial is not outdated, so a repeated notification replaces the current one.
		return newTCN.getSerial() < tcn.getSerial();
	}
}

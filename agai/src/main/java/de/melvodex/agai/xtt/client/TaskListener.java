package de.melvodex.agai.xtt.client;

/**
 * Hears of the state changes of the tasks a {@link TaskSubmissionService} follows.
 */
public interface TaskListener {

	/**
	 * Called outside the service's lock, once for each accepted notification.
	 */
	void stateChanged(ClientTask task);
}

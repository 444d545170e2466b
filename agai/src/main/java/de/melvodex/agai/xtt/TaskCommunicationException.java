package de.melvodex.agai.xtt;

import de.melvodex.agai.eb.BusException;

/**
 * Thrown when a task notification cannot be sent over or received from its bus.
 */
public class TaskCommunicationException extends BusException {

	/**
	 * As a BusException it is caught wherever bus errors are handled.
	 */
	public TaskCommunicationException(String message) {
		super(message);
	}

	public TaskCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}

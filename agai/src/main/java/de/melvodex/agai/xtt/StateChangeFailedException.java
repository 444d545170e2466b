package de.melvodex.agai.xtt;

/**
 * Thrown when a task cannot go to the requested state, or the change cannot be published.
 */
public class StateChangeFailedException extends Exception {

	public StateChangeFailedException(String message) {
		super(message);
	}

	/**
	 * Keeps the bus or state error as the cause.
	 */
	public StateChangeFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}

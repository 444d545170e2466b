package de.melvodex.agai.xtt;

/**
 * Thrown when work is started on a task whose abort the client has requested.
 */
public class TaskAbortException extends Exception {

	public TaskAbortException(String message) {
		super(message);
	}
}

package de.melvodex.agai.eb;

import java.io.IOException;

/**
 * Thrown when a bus cannot be created or fails to send, listen or close.
 */
public class BusException extends IOException {

	/**
	 * As an IOException subclass, it is also caught by handlers for IOException.
	 */
	public BusException(String message) {
		super(message);
	}

	public BusException(String message, Throwable cause) {
		super(message, cause);
	}
}

package de.melvodex.agai.xtt.eb;

/**
 * Possible states of the bus
 */
public enum BusState {
	/**
	 * Bus operations are accepted only in this state.
	 */
	initialized,
	disposed;
}

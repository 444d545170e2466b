package de.melvodex.agai.xtt;

/**
 * The side of a task bus that published a notification. The RSB buses map it by ordinal to the
 * Origin of the rst TaskState, which lists the same constants in this order.
 */
public enum TaskOrigin {
	/**
	 * The order matters. Reordering or inserting constants breaks the ordinal mapping.
	 */
	Submitter,
	Handler;
}

package de.melvodex.agai.xtt;

/**
 * States of a task. The RSB buses map them by ordinal to the State of the rst TaskState, which
 * lists the same constants in this order; INVALID marks a task that is not known yet.
 */
public enum TaskState {
	initiated,
	accepted,
	rejected,
	update,
	update_rejected,
	abort,
	abort_failed,
	aborted,
	failed,
	completed,
	result_available,
	INVALID;

	/**
	 * True for the states that end a task.
	 */
	public boolean isTerminal() {
		// update, abort and result_available are not terminal, so get() keeps waiting through
		// them.
		switch (this) {
			case rejected:
			case aborted:
			case failed:
			case completed:
				return true;
			default:
				return false;
		}
	}
}

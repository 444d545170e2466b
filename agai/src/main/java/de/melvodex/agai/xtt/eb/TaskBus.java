package de.melvodex.agai.xtt.eb;

import de.melvodex.agai.eb.BusListener;
import de.melvodex.agai.eb.EventBus;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskState;

/**
 * Event bus for one kind of task, carrying task change notifications whose value is the task
 * specification.
 */
public interface TaskBus<ValueType>
	extends EventBus<ValueType, TaskChangeNotification<ValueType>> {
	void update(TaskChangeNotification<ValueType> change) throws TaskCommunicationException;
	/**
	 * Starts a new task from the given specification and returns the notification that was sent;
	 * the RSB server bus always throws UnsupportedOperationException here.
	 */
	public TaskChangeNotification<ValueType> send(ValueType specification) throws TaskCommunicationException;
	/** Create a change notification object derived from a previous change notifaction and
	 * patched with new state and/or exception and/or new specification. 
	 */
	public TaskChangeNotification<ValueType> createDerived(TaskChangeNotification<ValueType> old, TaskState newState, 
			ValueType newSpec, Throwable newException);
	/**
	 * Shorthand that keeps the old specification and exception.
	 */
	public TaskChangeNotification<ValueType> createDerived(TaskChangeNotification<ValueType> old, TaskState newState);
	public void setListener(BusListener<ValueType, TaskChangeNotification<ValueType>> listener) 
		throws TaskCommunicationException;
}

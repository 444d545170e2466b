package de.melvodex.agai.xtt.eb;

import de.melvodex.agai.xtt.TaskCommunicationException;

/**
 * Task bus with client capabilities.<br/><br/>
 * 
 * The bus guarantees, that incoming notifications issued with {@link #notify(TaskChangeNotification)} and submit are processed in the order of 
 * the call.
 * 
 *
 * @param <S> The specification representation of the bus, which is encapsulated within a 
 *   {@link TaskChangeNotification}.
 */
public interface TaskClientBus<S> extends TaskBus<S> {
	/**
	 * Submits a new goal for task execution, builds an event with the respective goal and the current 
	 * time and notifies all listeners of the task bus of the goal. 
	 * 
	 * @param spec Specification of the goal to execute, must not be <code>null</code>.
	 * 
	 * @return The TaskChangeNotification which has been broadcasted to the listeners of the task bus.
	 * 
	 * @throws TaskCommunicationException If processing of the submitted task encountered a problem.
	 * @throws IllegalStateException If the bus is not in state {@link BusState#initialized}.
	 */
	TaskChangeNotification<S> submit(S spec) throws TaskCommunicationException;
	
	/**
	 * Broadcasts a notification to the listeners of the task bus.
	 * 
	 * @param ev The notification to be broadcasted, must not be <code>null</code>.
	 * 
	 * @throws TaskCommunicationException If processing of the submitted task encountered a problem.
	 * @throws IllegalStateException If the bus is not in state {@link BusState#initialized}.
	 */
	void notify(final TaskChangeNotification<S> ev) throws TaskCommunicationException;
	
}

package de.melvodex.agai.xtt.eb;

import de.melvodex.agai.eb.BusException;

import java.util.concurrent.TimeUnit;

/**
 * Task bus with service capabilities.<br/><br/>
 * 
 * The bus guarantees, that incoming notifications issued with {@link #send(TaskChangeNotification)} and {@link #receive()} are processed in the order of 
 * the call.
 * 
 *
 * @param <S> The specification representation of the bus, which is encapsulated within a 
 *   {@link TaskChangeNotification}.
 */
public interface TaskEventBus<S> extends TaskBus<S> {
	/**
	 * Receives the next notification of the task bus, blocking until an event is available.
	 * 
	 * @return The received TaskChangeNotification.
	 * 
	 * @throws BusException If receiving from the bus fails.
	 * @throws IllegalStateException If the bus is not in state {@link BusState#initialized}.
	 */
	TaskChangeNotification<S> receive() throws BusException;
	/**
	 * Receives the next notification of the task bus, blocking for a specified amount of time
	 * until an event is available.
	 * 
	 * @param timeout Amount of time to wait for an event. 
	 * @param tu TimeUnit argument giving the unit of timeout duration.
	 * 
	 * @return The received TaskChangeNotification or <code>null</code> if none was received within 
	 *   the timeout period.
	 * 
	 * @throws BusException If receiving from the bus fails.
	 * @throws IllegalStateException If the bus is not in state {@link BusState#initialized}.
	 */
	TaskChangeNotification<S> receive(long timeout, TimeUnit tu) throws BusException;
	
	/**
	 * Sends a notification to the task bus.
	 * 
	 * @param ev The TaskChangeNotification to broadcast.
	 * 
	 * @throws BusException If sending to the bus fails.
	 * @throws IllegalStateException If the bus is not in state {@link BusState#initialized}.
	 */
	void send(TaskChangeNotification<S> ev) throws BusException;
}

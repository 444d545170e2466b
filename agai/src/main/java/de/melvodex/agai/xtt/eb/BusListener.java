package de.melvodex.agai.xtt.eb;

/**
 * Listener for bus events. Instances of this class are attached to a {@link TaskEventBus} to process 
 * incoming notifications.
 *
 * @param <S> The specification representation of the bus, which is encapsulated within a 
 *   {@link TaskChangeNotification}.
 */
public interface BusListener<S> {
	/**
	 * Handles an event of the bus this BusListener is attached to.
	 */
	void handle(TaskChangeNotification<S> event);
}

package de.melvodex.agai.eb;

/**
 * Interface which other classes have to implement to listen to {@link BusMessage}s over the bus.
 * 
 *
 * @param <S> Type of the objects over the {@link EventBus}
 * @param <MessageType> 
 * Type of the {@link BusMessage}s.
 * For <code>MessageType</code> {@link BusMessage} or {@link BaseMessage} might be a good choice.
 */
public interface BusListener<S,MessageType extends BusMessage<?>> {
	/**
	 * Is called by an {@link EventBus}.
	 * 
	 * @param msg
	 *            Received message
	 */
	public void handle(MessageType msg);
}

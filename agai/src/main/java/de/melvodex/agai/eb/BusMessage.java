package de.melvodex.agai.eb;

/**
 * Interface for the messages sent over the bus.
 * 
 *
 * @param <S> Type of data sent over the bus
 */
public interface BusMessage<S> {

	/**
	 * Returns Sender ID.
	 * @return Sender ID.
	 */
	public String getSenderID();

	/**
	 * Returns time at which the message was received by the bus.
	 * @return Receive timestamp.
	 */
	public long getReceiveTimestamp();

	/**
	 * Returns whether send timestamp is available or not.
	 * @return True if send timestamp is available, false otherwise.
	 */
	public boolean hasSendTimestamp();

	/**
	 * Returns time at which the message was send by the sender.
	 * @return Send timestamp.
	 * @throws UnsupportedOperationException If send timestamp is not available.
	 */
	public long getSendTimestamp();

	/**
	 * Returns data object.
	 * 
	 * @return Object sent over the bus.
	 */
	public S getValue();

	/**
	 * Returns the category ID.
	 * 
	 * @return Category ID.
	 */
	public String getCategoryName();

	/**
	 * Returns whether the message is a removal message or not.
	 * 
	 * @return True if message is removal message, false otherwise.
	 */
	public boolean isRemoval();
}

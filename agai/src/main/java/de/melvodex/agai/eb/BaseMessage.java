package de.melvodex.agai.eb;

/**
 * Basic implementation of the {@link BusMessage} interface, passing all given
 * parameters to the corresponding get-methods.
 * 
 * If a constructor is provides only three parameters,
 * the other parameters have standard values (ReceiveTimestamp is the current time,
 * no send timestamp, not a removal message).
 *
 * @param <S> Type of the objects of the messages,.
 */
public class BaseMessage<S> implements BusMessage<S> {

	private final String senderID;
	private final String category;
	private final long receiveTimestamp;
	private final long sendTimestamp;
	private final S data;
	private final boolean isRemoval;

	/**
	 * Create a message with all possible fields.
	 * 
	 * @param data
	 *            Data object of the message.
	 * @param senderID
	 *            Sender ID.
	 * @param category
	 *            Name of the category.
	 * @param receiveTimestamp
	 *            Time at which the message was received by the bus.
	 * @param sendTimestamp
	 *            Time at which the message was send by the sender (if
	 *            available). If no send timestamp is available, -1 has to be
	 *            given as parameter.
	 * @param isRemoval
	 *            True if the message is a removal message, false otherwise.
	 */
	public BaseMessage(S data, String senderID, String category,
			long receiveTimestamp, long sendTimestamp, boolean isRemoval) {
		this.senderID = senderID;
		this.data = data;
		this.category = category;
		this.receiveTimestamp = receiveTimestamp;
		this.sendTimestamp = sendTimestamp;
		this.isRemoval = isRemoval;
	}

	/**
	 * Create new message with no send timestamp and not a removal.
	 * 
	 * @param data
	 *            Data object of the message.
	 * @param senderID
	 *            Sender ID.
	 * @param category
	 *            Name of the category.
	 * @param receiveTimestamp
	 *            Time at which the message was received by the bus.
	 */
	public BaseMessage(S data, String senderID, String category,
			long receiveTimestamp) {
		// Passing -1 marks the send timestamp as absent and false marks the message as an
		// ordinary, non-removal message.
		this(data, senderID, category, receiveTimestamp, -1, false);
	}

	/**
	 * Create a new message with a receive timestamp set to the current time.
	 * 
	 * @param data
	 *            Data object of the message.
	 * @param senderID
	 *            Sender ID.
	 * @param category
	 *            Name of the category.
	 */
	public BaseMessage(S data, String senderID, String category) {
		// The receive timestamp is taken at construction, so it reflects when the message object
		// was built, not when bytes arrived.
		this(data, senderID, category, System.currentTimeMillis());
	}

	@Override
	public final String getSenderID() {
		return senderID;
	}

	@Override
	public final long getReceiveTimestamp() {
		return receiveTimestamp;
	}

	@Override
	public final boolean hasSendTimestamp() {
		// -1 is the only value treated as "no send timestamp", so a real send time of -1 cannot be
		// represented.
		return sendTimestamp != -1;
	}

	@Override
	public final long getSendTimestamp() {
		// Callers must check hasSendTimestamp first, otherwise the -1 sentinel would surface as an
		// exception rather than a value.
		if (hasSendTimestamp()) {
			return sendTimestamp;
		} else {
			throw new UnsupportedOperationException(
					"Send timestamp not available");
		}
	}

	@Override
	public final S getValue() {
		return data;
	}

	@Override
	public final String getCategoryName() {
		return category;
	}

	@Override
	public final boolean isRemoval() {
		return isRemoval;
	}
}

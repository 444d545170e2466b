package de.melvodex.agai.eb;

import java.nio.ByteBuffer;

/**
 * Implementation of {@link BusMessage} holding a {@link ByteBuffer} as message data.
 * 
 *
 */
public class GenericMessage extends BaseMessage<ByteBuffer> {
	/**
	 * Constructor for {@link GenericMessage} with a given send timestamp.
	 * 
	 * @param data
	 *            ByteBuffer containing the raw message data.
	 * @param senderID
	 *            Sender ID.
	 * @param category
	 *            Category name.
	 * @param receiveTimestamp
	 *            Timestamp of receipt.
	 * @param sendTimestamp
	 *            Timestamp at which the message was send by the sender. Send a -1 if no send timestamp is available.
	 * @param isRemoval
	 *            TRUE if the message is a removal message, FALSE otherwise.
	 */
	public GenericMessage(ByteBuffer data, String senderID, String category, long receiveTimestamp, long sendTimestamp, boolean isRemoval) {
		// All fields are kept by BaseMessage; this class only fixes the data type to ByteBuffer.
		super(data, senderID, category, receiveTimestamp, sendTimestamp, isRemoval);
	}

	/**
	 * Constructor for {@link GenericMessage} without send timestamp.
	 * 
	 * @param data
	 *            ByteBuffer containing the raw message data.
	 * @param senderID
	 *            Sender ID.
	 * @param category
	 *            Category name.
	 * @param receiveTimestamp
	 *            Timestamp of receipt.
	 */
	public GenericMessage(ByteBuffer data, String senderID, String category, long receiveTimestamp) {
		// -1 marks no send timestamp and false marks a non-removal message, matching the
		// BaseMessage convention.
		this(data, senderID, category, receiveTimestamp, -1, false);
	}

	/**
	 * Constructor for {@link GenericMessage} without send timestamp and receive timestamp set to the current time.
	 * 
	 * @param data
	 *            ByteBuffer containing the raw message data.
	 * @param senderID
	 *            Sender ID.
	 * @param category
	 *            Category name.
	 */
	public GenericMessage(ByteBuffer data, String senderID, String category) {
		// The receive time is taken when this object is created.
		this(data, senderID, category, System.currentTimeMillis());
	}
}

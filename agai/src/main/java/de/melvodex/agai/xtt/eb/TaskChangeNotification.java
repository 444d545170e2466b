package de.melvodex.agai.xtt.eb;

import de.melvodex.agai.eb.BusMessage;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;

/**
 * Slight variation of {@link de.melvodex.agai.eb.BusMessage}, featuring additional
 * information about task state and processing origin.
 *
 * @param <S> the specification type
 */
public interface TaskChangeNotification<S>
	extends BusMessage<S> {
	/**
	 * Kept unchanged by derived notifications, so all notifications of one task share it.
	 */
	public String getID();

	public TaskOrigin getOrigin();

	/**
	 * A new task starts at 0, and each derived notification adds one.
	 */
	public int getSerial();

	public TaskState getState();

	public Throwable getThrowable();
}

/*
 * Notification of one task change that pairs the specification value with the task ID, origin,
 * state and serial number. Each instance starts with an empty partial protobuf TaskState holder,
 * which the RSB buses copy and fill with this metadata and the serialized payload before
 * publishing.
 */
package de.melvodex.agai.xtt.eb.rsb;

import de.melvodex.agai.eb.BaseMessage;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import rst.communicationpatterns.TaskStateType;

@SuppressWarnings("rawtypes")
public class RSBEvent<T>
	extends BaseMessage<T>
	implements TaskChangeNotification<T> {

	private final TaskBus<T> bus;
	private final String id;
	private final TaskOrigin origin;
	private final TaskState state;
	private final int serial;
	/**
	 * Package-visible so the buses can reach it; update passes it to syncTaskMetadataIntoSpec as
	 * the base of the outgoing message.
	 */
	TaskStateType.TaskState holder;

	RSBEvent(TaskBus<T> bus, String taskName, String id, TaskOrigin origin,
		TaskState state, int serial, T specification) {
		// The task name becomes the category name, which createDerived reads back so derived
		// notifications keep the same task name.
		super(specification, null, taskName);
		this.bus = bus;
		this.id = id;
		this.origin = origin;
		this.state = state;
		this.serial = serial;
		// prepare holder for outgoing messages
		holder = TaskStateType.TaskState.newBuilder().buildPartial();
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public TaskOrigin getOrigin() {
		return origin;
	}

	@Override
	public int getSerial() {
		return serial;
	}

	@Override
	public TaskState getState() {
		return state;
	}

	public TaskStateType.TaskState getHolder() {
		return holder;
	}

	@Override
	public Throwable getThrowable() {
		return new Throwable("Exception are not yet supported");
	}
}

package de.melvodex.agai.xtt.eb.rsb;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import rsb.Event;
import rsb.Factory;
import rsb.RSBException;
import rsb.Scope;

import rst.communicationpatterns.TaskStateType;

/**
 * Bus implementation for the server (receiving agent) side of tasks.
 * Publishes change notifications on channel /state and listens for new handled tasks on
 * channel /specification.
 * @param <T> the specification type
 */
public class RSBTaskServerBus<T>
	extends RSBBaseBus<T> {

	public RSBTaskServerBus(Scope scope, T defaultInstance) throws BusException {
		// Mirror of the client bus: listens on <scope>/specification and publishes on
		// <scope>/state.
		super(scope, TaskOrigin.Handler,
			Factory.getInstance().createListener(
				scope.concat(new Scope("/specification"))),
			Factory.getInstance().createInformer(
				scope.concat(new Scope("/state"))), defaultInstance);
	}

	/**
	 * The string must already be a valid RSB scope. No leading slash is added here, unlike in
	 * RSBSourceFactory.
	 */
	public RSBTaskServerBus(String scope, T defaultInstance) throws BusException {
		this(new Scope(scope), defaultInstance);
	}

	@Override
	public void update(TaskChangeNotification<T> event)
		throws TaskCommunicationException {
		try {
			// Only RSBEvent notifications are accepted. The origin sent is always Handler, taken
			// from this bus rather than from the notification, and the serial is sent unchanged.
			TaskStateType.TaskState holder = syncTaskMetadataIntoSpec(event.getState(), event.getSerial(), event.getValue(), ((RSBEvent) event).getHolder());
			Event outboundEvent = new Event(informer.getScope(),
				holder.getClass(), holder);
			syncID(event, outboundEvent);
			informer.send(outboundEvent);
		} catch (RSBException ex) {
			throw new TaskCommunicationException("Failed to publish "
				+ "change notification " + event + "on RSB bus", ex);
		}
	}

	/**
	 * Not supported on the server side.
	 *
	 * @param specification ignored
	 * @return nothing
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public TaskChangeNotification<T> send(T specification) throws TaskCommunicationException {
		throw new UnsupportedOperationException("Not supported on server-optimized task bus.");
	}
}

package de.melvodex.agai.xtt.eb.rsb;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.UUID;

import rsb.Event;
import rsb.Factory;
import rsb.RSBException;
import rsb.Scope;

import rst.communicationpatterns.TaskStateType;

/**
 * Bus implementation for the client (originator) side of tasks.
 * Originates state change notifications on /specification and listens for change
 * notifications published by the server on channel /state.
 *
 * @param <T> the specification type
 */
public class RSBTaskClientBus<T>
	extends RSBBaseBus<T> {

	public RSBTaskClientBus(
		Scope scope, T defaultInstance) throws BusException {

		// The client listens on <scope>/state and publishes on <scope>/specification, the mirror
		// image of the server bus.
		super(scope, TaskOrigin.Submitter,
			Factory.getInstance().createListener(scope.concat(new Scope("/state"))),
			Factory.getInstance().createInformer(scope.concat(new Scope("/specification"))), defaultInstance);
	}

	/**
	 * Publishes the given specification as a newly initiated task with a fresh ID and
	 * returns the TaskChangeNotification that was sent.
	 *
	 * @param specification the specification to publish
	 * @return the change notification of the initiated task
	 * @throws de.melvodex.agai.xtt.TaskCommunicationException if publishing fails
	 */
	@Override
	public TaskChangeNotification<T> send(T specification)
		throws TaskCommunicationException {
		// Every send starts a new task: a random UUID, serial 0 and state initiated.
		RSBEvent ev = new RSBEvent(this, taskNameFromScope(scope),
			UUID.randomUUID().toString(),
			TaskOrigin.Submitter, TaskState.initiated, 0, specification);
		update(ev);
		return ev;
	}

	@Override
	public void update(TaskChangeNotification<T> newState)
		throws TaskCommunicationException {
		try {
			// Only RSBEvent notifications are accepted. Other implementations fail this cast with
			// ClassCastException.
			TaskStateType.TaskState holder = ((RSBEvent) newState).getHolder();
			// Works on a filled copy, and the notification's own holder stays as created.
			holder = syncTaskMetadataIntoSpec(newState.getState(), newState.getSerial(), newState.getValue(), holder);
			Event event = new Event(informer.getScope(), holder.getClass(), holder);
			// The ID goes into meta data before sending, because unpack reads it from there.
			syncID(newState, event);
			event = informer.send(event);
		} catch (BusException ex) {
			throw new TaskCommunicationException("Could not emit task state change notification", ex);
		} catch (RSBException ex) {
			throw new TaskCommunicationException("Failed to send task change event", ex);
		}
	}
}

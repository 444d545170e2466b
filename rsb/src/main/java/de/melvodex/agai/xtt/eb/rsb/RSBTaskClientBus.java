/*
 * Submitter side of a task: it publishes specifications on the scope's "/specification" sub-scope
 * and receives state changes from "/state". send starts a task with a fresh random UUID, state
 * initiated and serial 0, and publishes it through update, which packs the notification into a
 * TaskState, tags the event with the ID and sends it through the informer.
 */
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

public class RSBTaskClientBus<T> extends RSBBaseBus<T> {

    public RSBTaskClientBus(Scope scope, T defaultInstance) throws BusException {
        super(scope, TaskOrigin.Submitter,
                Factory.getInstance().createListener(scope.concat(new Scope("/state"))),
                Factory.getInstance().createInformer(scope.concat(new Scope("/specification"))),
                defaultInstance);
    }

    @Override
    public TaskChangeNotification<T> send(T specification) throws TaskCommunicationException {
        // The task name is taken from the base scope passed to the constructor, not from a
        // sub-scope.
        RSBEvent event = new RSBEvent<T>(this,
                taskNameFromScope(scope),
                UUID.randomUUID().toString(),
                TaskOrigin.Submitter,
                TaskState.initiated, 0, specification);
        // The new event is published before it is returned, so the caller gets back the same
        // notification that went out on the bus.
        update(event);
        return event;
    }

    @Override
    public void update(TaskChangeNotification<T> newState)
            throws TaskCommunicationException {
        try {
            // get holder
            TaskStateType.TaskState holder
                    = ((RSBEvent<T>) newState).getHolder();

            // update holder fields
            holder = syncTaskMetadataIntoSpec(newState.getState(),
                    newState.getSerial(), newState.getValue(), holder);


            // emit
            Event event = new Event(informer.getScope(), holder.getClass(), holder);
            syncID(newState, event);
            event = informer.send(event);
        } catch (BusException ex) {
            throw new TaskCommunicationException("Could not emit task state change notification", ex);
        } catch (RSBException ex) {
            throw new TaskCommunicationException("Failed to send task change event", ex);
        }
    }
}

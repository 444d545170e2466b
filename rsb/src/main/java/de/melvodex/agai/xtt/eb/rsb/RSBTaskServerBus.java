/*
 * Handler side of a task, the mirror of the client bus: it listens on the scope's "/specification"
 * sub-scope and publishes on "/state". update is the only output path; it packs the notification
 * into a TaskState with the Handler origin, attaches the ID and sends it. Starting a task with
 * send is not supported here and always throws.
 */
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

public class RSBTaskServerBus<T> extends RSBBaseBus<T> {

    public RSBTaskServerBus(Scope scope, T defaultInstance) throws BusException {
        super(scope, TaskOrigin.Handler,
                Factory.getInstance().createListener(scope.concat(new Scope("/specification"))),
                Factory.getInstance().createInformer(scope.concat(new Scope("/state"))),
                defaultInstance);
    }

    /**
     * Convenience constructor that wraps the string in a Scope and delegates to the main
     * constructor.
     */
    public RSBTaskServerBus(String scope, T defaultInstance) throws BusException {
        this(new Scope(scope), defaultInstance);
    }

    @Override
    public void update(TaskChangeNotification<T> event)
            throws TaskCommunicationException {
        try {
            // The cast requires an RSBEvent, so notifications built elsewhere fail with
            // ClassCastException.
            TaskStateType.TaskState holder = syncTaskMetadataIntoSpec(event.getState(),
                    event.getSerial(),
                    event.getValue(),
                    ((RSBEvent<T>) event).getHolder());
            Event event1 = new Event(informer.getScope(), holder.getClass(), holder);
            // The ID must be set before sending so that the receiver's unpack can read it.
            syncID(event, event1);
            informer.send(event1);
        } catch (RSBException ex) {
            throw new TaskCommunicationException("Failed to publish change notification " + event + "on RSB bus", ex);
        }
    }

    @Override
    public TaskChangeNotification<T> send(T specification)
            throws TaskCommunicationException {
        // Throws on every call, because tasks are only started from the client side.
        throw new UnsupportedOperationException("Not supported on server-optimized task bus.");
    }
}

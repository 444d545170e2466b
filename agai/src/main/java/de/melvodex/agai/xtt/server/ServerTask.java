package de.melvodex.agai.xtt.server;

import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

/**
 * A {@link de.melvodex.agai.xtt.Task} implementation intended for use in the implementation of
 * task servers. This offers direct access to the {@link TaskBus} it is
 * associated with for easy status changes, but offers no further functionality.
 * For more specialized functionality applications should consider subclassing
 * {@link BusServerTask}, which can be created using the given bus.
 */
public class ServerTask<S> extends BusServerTask<S> {
    /**
     * @param bus task bus
     * @param tcn container for task value
     */
    public ServerTask(TaskBus bus, TaskChangeNotification<S> tcn) {
        super(bus, tcn);
    }
}

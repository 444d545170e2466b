package de.melvodex.agai.xtt.server;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xtt.StateChangeFailedException;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;
import de.melvodex.agai.xtt.queue.QueueOfferPolicy;
import de.melvodex.agai.xtt.queue.TaskAdditionPolicy;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A generic task server that stores tasks internally in a {@link BlockingQueue}.
 * User extensions should subclass this class and override the provided hooks
 * as appropriate.
 */
public class QueueingTaskServer<S> extends TaskHandler<ServerTask<S>, S> {
    private static final Logger logger = Logger.getLogger(QueueingTaskServer.class.getName());

    private final BlockingQueue<ServerTask<S>> queue;
    /**
     * By default a full queue refuses new tasks instead of blocking the bus handler.
     */
    private TaskAdditionPolicy policy = new QueueOfferPolicy();
    private boolean canUpdate = false;

    /**
     * @param queue incoming task store
     */
    public QueueingTaskServer(TaskBus bus, BlockingQueue<ServerTask<S>> queue) throws BusException {
        super(bus);
        if (queue == null)
            throw new NullPointerException("Queue argument must not be null");
        this.queue = queue;
    }
    
    public QueueingTaskServer(TaskBus bus) throws BusException {
        // Default capacity of ten pending tasks.
        this(bus, new ArrayBlockingQueue<ServerTask<S>>(10));
    }
    
    public BlockingQueue<ServerTask<S>> getQueue() {
        return queue;
    }

    public void setAdditionPolicy(TaskAdditionPolicy policy) {
        this.policy = policy;
    }
    
    @Override protected boolean canUpdate() {
        return this.canUpdate;
    }
    
    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    @Override protected ServerTask initTask(TaskChangeNotification<S> tcn)
            throws TransportConversionException, StateChangeFailedException {
        logger.entering(QueueingTaskServer.class.getName(), "initTask {0}", tcn);
        ServerTask tn = new ServerTask<S>(bus, tcn);
        addTask(tn);
        logger.exiting(QueueingTaskServer.class.getName(), "initTask", tn);
        return tn;
    }
    
    @Override protected void runTask(ServerTask<S> tc)
            throws StateChangeFailedException {
        // A task that cannot be queued is rejected and forgotten at once.
        if (!policy.add(queue, tc)) {
            tc.reject();
            super.removeTask(tc);
        }
    }

    @Override protected ServerTask removeTask(ServerTask<S> tc) {
        logger.entering(QueueingTaskServer.class.getName(), "removeTask", tc);
        // A removed task leaves the queue too, so no consumer takes it any more.
        queue.remove(tc);
        return super.removeTask(tc);
    }

    @Override protected boolean interruptTask(ServerTask tc) {
        logger.entering(QueueingTaskServer.class.getName(), "interruptTask", tc);
        boolean result = tc.cancel();
        // A task still waiting in the queue reaches no consumer, so its abort is answered here.
        if (queue.remove(tc)) {
            try {
                tc.aborted();
            } catch (StateChangeFailedException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
            super.removeTask(tc);
        }
        logger.exiting(QueueingTaskServer.class.getName(), "interruptTask", result);
        return result;
    }

    // FIXME need to update previous task only
    // An update re-adds the task so the consumer taking from the queue sees the change; with the
    // offer policy this fails silently when the queue is full.
    @Override protected void updateTask(ServerTask<S> tc) {
        logger.entering(QueueingTaskServer.class.getName(), "updateTask", tc);
        policy.add(queue, tc);
    }    

    /**
     * Ignores removals and passes all other notifications on.
     */
    @Override
    public void handle(TaskChangeNotification<S> evt) {
        // Removal notifications are dropped so a task is not removed twice.
        if (evt.isRemoval())
            return;
        super.handle(evt);
    }
}

/*
 * Hands incoming tasks to outside consumers through a BlockingQueue instead of running them
 * itself. initTask registers a ServerTask, runTask adds it to the queue through the addition
 * policy, and consumers take it from getQueue and drive its states. A task cancelled while still
 * queued is taken out and answered as aborted here, and removing a task also removes it from the
 * queue.
 */
package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xcf.task.queue.QueueOfferPolicy;
import de.melvodex.agai.xcf.task.queue.TaskAdditionPolicy;
import de.melvodex.agai.xml.transport.TransportConversionException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

public class QueueingTaskServer extends TaskHandler<ServerTask>
{

    private static final Logger logger = Logger.getLogger(QueueingTaskServer.class.getName());
    private final BlockingQueue<ServerTask> queue;
    /**
     * Decides how a task enters the queue; a false result from add rejects the task.
     */
    private TaskAdditionPolicy policy = new QueueOfferPolicy();
    /**
     * Returned to the base handler through canUpdate; false until setCanUpdate(true).
     */
    private boolean canUpdate = false;

    /**
     * Creates a task server that puts its tasks into the given queue.
     *
     * @throws net.sf.xcf.memory.MemoryException
     */
    public QueueingTaskServer(ActiveMemory am, XPath xp, BlockingQueue<ServerTask> queue) throws MemoryException
    {
        super(am, xp);
        if (queue == null)
        {
            throw new NullPointerException("Queue argument must not be null");
        }
        this.queue = queue;
    }

    /**
     * Creates a task server with an array-blocking-queue of size 10.
     *
     * @throws net.sf.xcf.memory.MemoryException
     */
    public QueueingTaskServer(ActiveMemory am, XPath xp) throws MemoryException
    {
        // Holds at most ten waiting tasks; what happens to the eleventh is up to the addition
        // policy.
        this(am, xp, new ArrayBlockingQueue<ServerTask>(10));
    }

    public BlockingQueue<ServerTask> getQueue()
    {
        return queue;
    }

    public void setAdditionPolicy(TaskAdditionPolicy policy)
    {
        this.policy = policy;
    }

    @Override
    protected boolean canUpdate()
    {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate)
    {
        this.canUpdate = canUpdate;
    }

    @Override
    protected ServerTask initTask(XOPData taskSpec) throws TransportConversionException, StateChangeFailedException
    {
        logger.entering(QueueingTaskServer.class.getName(), "initTask", taskSpec);
        ServerTask tn = new ServerTask(memory, taskSpec);
        addTask(tn);
        logger.exiting(QueueingTaskServer.class.getName(), "initTask", tn);
        return tn;
    }

    @Override
    protected void runTask(ServerTask tc) throws StateChangeFailedException
    {
        // A refused task is rejected and removed through super; it never got into the queue.
        if (!policy.add(queue, tc))
        {
            tc.reject();
            super.removeTask(tc);
        }
    }

    @Override
    protected ServerTask removeTask(ServerTask tc)
    {
        logger.entering(QueueingTaskServer.class.getName(), "removeTask", tc);
        // A removed task leaves the queue too, so no consumer takes it any more.
        queue.remove(tc);
        return super.removeTask(tc);
    }

    @Override
    protected boolean interruptTask(ServerTask tc)
    {
        logger.entering(QueueingTaskServer.class.getName(), "interruptTask", tc);
        // The cancel result is returned whether or not the task was still queued; a task already
        // taken by a consumer only gets the cancel from here.
        boolean result = tc.cancel();
        // A task still waiting in the queue reaches no consumer, so its abort is answered here.
        if (queue.remove(tc))
        {
            try
            {
                tc.aborted();
            }
            catch (StateChangeFailedException ex)
            {
                logger.log(Level.SEVERE, null, ex);
            }
            // super is used because the task has already left the queue.
            super.removeTask(tc);
        }
        logger.exiting(QueueingTaskServer.class.getName(), "interruptTask", result);
        return result;
    }

    @Override
    public void handleEvent(MemoryEvent evt)
    {
        // QUERY and REMOVE events are never handled; ALL is logged and then handled normally.
        switch (evt.getType())
        {
            case QUERY:
            case REMOVE:
                return;
            case ALL:
                logger.warning("received event with all condition");
                break;
            default:
                break;
        }

        super.handleEvent(evt);
    }
}

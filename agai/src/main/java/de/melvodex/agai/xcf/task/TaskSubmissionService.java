package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xml.transport.TransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xml.transport.TransportManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.InitializeException;
import net.sf.xcf.XcfManager;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.naming.NameNotFoundException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

/**
 * Client-side access to a task memory. Submitted tasks are inserted into the memory
 * and a listener runs for events concerning these tasks. Each submitted task is
 * tracked by a {@code CancellableTask} instance until it is done.
 * <p>
 * Task parameters can either be passed as an {@code XOPData} object, or can be converted
 * before with the associated {@code TransportAdapter}s registered with the {@code TransportManager}.
 * The conversion of arbitrary objects is used with {@code submit}.
 * </p>
 *
 * @param <RESULT> base class of task result objects
 */
public class TaskSubmissionService<RESULT> extends MemoryTaskListener {

    private static final Logger logger = Logger
            .getLogger(TaskSubmissionService.class.getName());

    /**
     * Only set by the constructor that takes a memory name, so only then does finalize have a
     * manager to deactivate.
     */
    private XcfManager xm = null;
    private ActiveMemory memory;
    /* Map: Task ID->Task */
    protected final Map<Object, CancellableTask> runningTasks = new HashMap<Object, CancellableTask>();

    /**
     * The converters are looked up once per class; TaskState and TaskOrigin values are written
     * into and read from task documents through them.
     */
    private static TransportAdapter<TaskState> stateConv
            = TransportManager.lookup(TaskState.class);
    private static TransportAdapter<TaskOrigin> originConv
            = TransportManager.lookup(TaskOrigin.class);

    /**
     * Immediately initialises this instance as a memory listener for the given memory
     * instance.
     *
     * @param memory task memory to listen on
     */
    public TaskSubmissionService(ActiveMemory memory) throws MemoryException {
        this(memory, ALL_TASKS);
    }

    /**
     * Immediately initialises this instance as a memory listener for the memory
     * with the given name.
     *
     * @param memoryName name of the memory to listen on and submit into
     */
    public TaskSubmissionService(String memoryName)
            throws InitializeException, NameNotFoundException, MemoryException {
        super(ALL_TASKS);
        xm = XcfManager.createXcfManager();
        // Memory access is wrapped in a SerialActiveMemory, while the listener is registered on
        // the memory that was created.
        memory = new SerialActiveMemory(xm.createActiveMemory(memoryName));
        if (!memory.addListener(this)) {
            throw new MemoryException("could not register listener");
        }
    }

    /**
     * Immediately initialises this instance as a memory listener for the given memory
     * instance.
     *
     * @param memory task memory to listen on
     * @param selector XPath selector to specify listener scope
     */
    public TaskSubmissionService(ActiveMemory memory, XPath selector)
            throws MemoryException {
        super(selector);
        // The null check comes after super(selector), so the superclass has already received the
        // selector by the time it is rejected.
        if (memory == null || selector == null) {
            throw new IllegalArgumentException("Arguments must not be null");
        }
        // Submissions go through the wrapper, but the listener below is added to the unwrapped
        // memory that was passed in.
        this.memory = new SerialActiveMemory(memory);
        if (!memory.addListener(this)) {
            throw new MemoryException("could not register listener");
        }
    }

    /**
     * Deactivates the manager created by the memory-name constructor; setting the field to null in
     * finally keeps a second call from deactivating it again.
     */
    @Override
    protected void finalize() {
        if (xm != null) {
            try {
                xm.deactivate();
            } finally {
                xm = null;
            }
        }
    }

    /**
     * Updates a task's parameters and state in the memory. Only tasks started by
     * this instance can be updated.
     *
     * @param rep new task parameters
     * @param state new task state
     * @throws TaskCommunicationException on memory access failures
     */
    synchronized void update(XOPData rep, TaskState state)
            throws TaskCommunicationException {
        logger.entering(getClass().getName(), "update",
                new Object[]{rep, state});
        // Only tasks recorded by submit can be updated; any other id raises
        // IllegalArgumentException.
        synchronized (runningTasks) {
            if (!runningTasks.containsKey(rep.getXcfId())) {
                throw new IllegalArgumentException("No task with id " + rep.getXcfId() + " started here.");
            }
        }
        stateConv.adapt(rep.getDocument(), state);
        // Marking the origin as Submitter lets handleEvent skip the event this replace produces.
        originConv.adapt(rep.getDocument(), TaskOrigin.Submitter);
        try {
            memory.replace(rep);
        } catch (MemoryException ex) {
            throw new TaskCommunicationException("Update failed", ex);
        }
    }

    public CancellableTask submit(TaskRequest<?, RESULT> request)
			throws TaskCommunicationException {
		return submit(request.specToXOPData());
	}

    /**
     * "Submits" a task to the Memory.
     * Note, that documents whose root element have an {@code id} attribute
     * replace the existing document with this id in the memory.
     *
     * @param rep document containing the task. Either a new document that will get
     * a new task id or an existing document. Note, when a new document is inserted,
     * the returned representation object
     * differs from the passed {@code rep} instance.
     * @return the created or started cancellable task
     * @throws TaskCommunicationException on memory failures or a missing id
     */
    public CancellableTask submit(XOPData rep) throws TaskCommunicationException {
        logger.entering(getClass().getName(), "submit", rep);
        try {
            // State and origin are written into the caller's document before it is stored, so the
            // passed rep is changed even when the memory call then fails.
            stateConv.adapt(rep.getDocument(), TaskState.initiated);
            originConv.adapt(rep.getDocument(), TaskOrigin.Submitter);
            XOPData result = rep;
            CancellableTask task;
            // Holding the lock from the memory call until the task is recorded means findTaskFor
            // cannot miss the task while the insert is still in progress.
            synchronized (runningTasks) {
                // A root without a dbxml id attribute is a new document and gets its id from the
                // memory; one that has it replaces the stored document under that id.
                if (rep.getDocument().getRootElement().getAttributeValue(
                        "id", "http://www.sleepycat.com/2002/dbxml") == null) {
                    result = memory.insert(rep);
                    logger
                            .log(Level.FINE, "Inserted new task", result);
                } else {
                    memory.replace(rep);
                    logger.log(Level.FINE,
                            "Updated existing element with new task", result);
                }

                // On insert the id comes from the document returned by the memory; on replace it
                // is read from the passed document.
                String id = result.getXcfId();
                logger.log(Level.FINE, "New task {0}", id);
                // A missing id throws before anything is recorded, so runningTasks never holds a
                // null key.
                if (id == null) {
                    throw new TaskCommunicationException("Reply from memory did not contain id");
                }
                task = new CancellableTask(this, result);

                runningTasks.put(id, task);
            }
            return task;
        } catch (MemoryException ex) {
            throw new TaskCommunicationException("Memory insert failed", ex);
        }
    }

    /**
	 * Looks up the {@link TransportAdapter} registered for the runtime
	 * value of the data object.
	 * 
	 * @param data
	 *            Runtime value of the data object.
	 * 
	 * @param <T>
	 *            Type of the data object.
	 * 
	 * @return The associated transport adapter.
	 * @throws IllegalArgumentException
	 *             if no transport adapter is registered for the data object
	 */
    protected <T> TransportAdapter getAF(T data) {
        // The adapter is chosen from the runtime value, so a subclass needs its own registration
        // or it is rejected here.
        TransportAdapter af = TransportManager.lookup(data);
        if (af == null) {
            throw new IllegalArgumentException("Object of class "
                    + data.getClass() + " has no registered transport converter.");
        }
        return af;
    }

    /**
     * Sets up a new task from the given data package. The data package is
     * converted into an XOP document with its registered transport adapter
     * and then submitted.
     *
     * @param data Java representation of task parameters
     * @return new task to manage and track the task
     * @throws TaskCommunicationException when the resulting package is rejected by the memory
     */
    public <T extends Object> CancellableTask submit(T data)
		throws TaskCommunicationException {
        return submit(new XOPData(getAF(data).adapt(data)));
	}

    /**
     * Convenience method to create a new task submitter for a specific memory,
     * using XOP documents as the general task spec type.
     *
     * @param memory task memory to use
     * @return new task submitter
     */
    public static TaskSubmissionService<XOPData> createXOP(ActiveMemory memory)
            throws MemoryException {
        return new TaskSubmissionService<XOPData>(memory);
    }

    @Override
    protected CancellableTask findTaskFor(MemoryEvent e) {
        synchronized (runningTasks) {
            return runningTasks.get(e.getXcfId());
        }
    }

    @Override
    protected void taskDone(MemoryEvent e, Task t, TaskState state) {
        synchronized (runningTasks) {
            runningTasks.remove(e.getXcfId());
            // Only a completed task stays in the memory; tasks ending in any other state are
            // removed from it.
            if (state != TaskState.completed) {
                try {
                    memory.remove(e.getData());
                } catch (MemoryException ex) {
                    // A failed removal is only logged; the task has already been dropped from
                    // runningTasks.
                    logger.log(Level.INFO, "Could not remove task", t);
                    if (logger.isLoggable(Level.FINER)) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void handleEvent(MemoryEvent evt) {
        try {
            // Events marked as coming from the submitter are ignored; this drops the notifications
            // caused by this class's own inserts and replaces.
            TaskOrigin origin = (TaskOrigin)originConv.unpack(evt.getData().getDocument());
            switch (origin) {
                case Submitter:
                    return;
            }
        } catch (TransportConversionException ex) {
            // A document without an origin is logged and still passed on to the superclass.
            logger.logp(Level.WARNING, TaskSubmissionService.class.getName(),
                    "handleEvent", "event without task origin, possible self-notification!", ex);
        }
        super.handleEvent(evt);
    }
}

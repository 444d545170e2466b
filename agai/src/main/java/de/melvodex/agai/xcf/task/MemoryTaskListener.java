/*
 * Turns memory events into task state changes and passes them to registered listeners. For each
 * event, handleEvent asks the subclass for the matching Task, reads the state from the document,
 * fires any implicit transition, updates the task and notifies listeners in registration order.
 * Terminal states (completed, failed, aborted, rejected) are then handed to taskDone so the
 * subclass can release the task.
 */
package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xml.transport.TransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xml.transport.TransportManager;
import de.melvodex.agai.xtt.TaskState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventAdapter;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

import nu.xom.Document;

public abstract class MemoryTaskListener extends MemoryEventAdapter
{

    private static final Logger logger = Logger.getLogger(MemoryTaskListener.class.getName());
    public static final String DBXML_NS = "http://www.sleepycat.com/2002/dbxml";
    /**
     * Matches any document whose root has a STATUS child carrying a value attribute.
     */
    public static final XPath ALL_TASKS = new XPath("/*/STATUS[@value]");


    private static TransportAdapter<TaskState> stateConv = TransportManager.lookup(TaskState.class);
    private List<TaskRequestListener> listeners = new ArrayList<TaskRequestListener>();

    public MemoryTaskListener()
    {
        this(ALL_TASKS);
    }

    public MemoryTaskListener(XPath selector)
    {
        super(selector);
    }

    public void addListener(TaskRequestListener tsl)
    {
        listeners.add(tsl);
    }

    public void removeListener(TaskRequestListener tsl)
    {
        listeners.remove(tsl);
    }

    /**
     * Returns the task an event belongs to, or null to ignore the event.
     */
    protected abstract Task findTaskFor(MemoryEvent event);

    protected abstract void taskDone(MemoryEvent me, Task task, TaskState finalState);

    /**
     * Only one case is synthesized: completed arriving while the task still stands at abort. The
     * task is first moved to abort_failed with a copied event, so listeners see abort,
     * abort_failed, completed rather than an abort that ends as completed with no sign that it
     * failed.
     */
    protected void fireImplicitTransitions(Task task, TaskState newState, MemoryEvent evt)
    {
        switch (newState)
        {
            case completed:
                TaskState prev = task.getCurrentState();
                switch (prev)
                {
                    case abort:
                        logger.info("Synthesizing implicit abort_failed");
                        TaskState impState = TaskState.abort_failed;
                        MemoryEvent newEvt = createImplicitEvent(evt, impState);
                        task.update(newEvt.getData(), impState);
                        fireTaskEvent(task, impState, newEvt);
                        break;
                }
                break;
        }
    }

    protected MemoryEvent createImplicitEvent(MemoryEvent event, TaskState implicitState)
    {
        // Copies the event's metadata and deep-copies its document, so writing the implicit state
        // leaves the original event untouched; attachments are carried over by URI.
        MemoryEvent evtCopy = new MemoryEvent();
        evtCopy.setDbxmlId(event.getDbxmlId());
        evtCopy.setName(event.getName());
        evtCopy.setMemory(event.getMemory());
        evtCopy.setType(event.getType());
        evtCopy.setCondition(event.getCondition());
        XOPData xop = event.getData();
        Document docCopy = event.getData().getDocument().copy();
        stateConv.adapt(docCopy, implicitState);
        XOPData xopCopy = new XOPData(docCopy);
        Iterator<String> uris = xop.getUriIterator();
        while (uris.hasNext())
        {
            String uri = uris.next();
            xopCopy.addAttachment(uri, xop.getAttachment(uri));
        }
        evtCopy.setData(xopCopy);
        return evtCopy;
    }

    protected void fireTaskEvent(Task task, TaskState newState, MemoryEvent me)
    {
        TaskEvent evt = new TaskEvent(task, newState, me);
        logger.entering("MemoryTaskListener", "fireTaskEvent", evt);
        // A listener that throws is logged and skipped; the rest still get the event.
        for (TaskRequestListener l : listeners)
        {
            try
            {
                l.stateChanged(evt);
            }
            catch (Throwable ex)
            {
                logger.warning(ex.getMessage());
            }
        }
    }

    @Override
    public void handleEvent(MemoryEvent me)
    {
        Task task = findTaskFor(me);
        if (task != null)
        {
            TaskState state;
            try
            {
                // Without a readable state the event is dropped and the task stays unchanged.
                state = stateConv.unpack(me.getData().getDocument());
            }
            catch (TransportConversionException ex)
            {
                logger.log(Level.WARNING, "no state information in task", me);
                return;
            }
            // Runs before update, so fireImplicitTransitions still sees the task's previous state.
            fireImplicitTransitions(task, state, me);
            task.update(me.getData(), state);
            fireTaskEvent(task, state, me);
            switch (state)
            {
                case completed:
                case failed:
                case aborted:
                case rejected:
                    taskDone(me, task, state);
                    break;
            }
        }
        else
        {
            logger.log(Level.FINE, "Received event with no matching task", new Object[]
                    {
                        me.getXcfId(), me.getData().getDocument().getRootElement().getQualifiedName()
                    });
        }
    }
}

package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.client.ClientTask;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

import nu.xom.Document;

/**
 * XCF client bus for the XTT task framework.
 *
 */
public class XcfTaskClientBus extends XcfBaseBus implements TaskBus<Document> {

    private static final Logger logger = Logger.getLogger(XcfTaskClientBus.class.getName());
    public static final String DBXML_NS = "http://www.sleepycat.com/2002/dbxml";
    /**
     * Matches any root element with a STATUS child that has a value attribute.
     */
    public static final XPath ALL_TASKS = new XPath("/*/STATUS[@value]");

    public XcfTaskClientBus(String memoryName, String taskName) throws BusException {
        this(createMemory(memoryName), createServerUpdateXPath(taskName));
    }

    private static XPath createServerUpdateXPath(String taskName) {
        // The client only sees states a handler sets: accepted, rejected, completed, aborted,
        // failed, abort_failed and update_rejected. The task name is inserted verbatim, so "*"
        // matches every task.
        return new XPath("/" + taskName + "/STATUS["
            + "@value=\"accepted\" or @value =\"rejected\" or "
            + "@value=\"completed\" or @value=\"aborted\" or "
            + "@value=\"failed\" or @value=\"abort_failed\" or "
            + "@value=\"update_rejected\""
            + "]"
            );
    }

    /**
     * Create an XcfTaskClientBus on the given selector.
     *
     * @param memory Active memory to use
     * @param selector Matches the task updates the client listens to
     */
    public XcfTaskClientBus(ActiveMemory memory, XPath selector) throws BusException {
        // Submitter origin makes this a TaskClient bus.
        super(TaskOrigin.Submitter, memory, selector.getExpression());
        try {
            memory.addListener(new MemoryListener(selector));
        } catch (MemoryException ex) {
            throw new BusException("Could not register listener", ex);
        }
    }

    /**
     * Create an XcfTaskClientBus on all tasks on the given memory.
     */
    public XcfTaskClientBus(ActiveMemory memory) throws BusException {
        this(memory, createServerUpdateXPath("*"));
    }

    @Override
    public TaskChangeNotification<Document> send(Document specification) throws TaskCommunicationException {
        try {
            // A new task starts as initiated with serial 0 and origin Submitter, written into the
            // caller's document before insert.
            syncTaskMetadataIntoSpec(TaskState.initiated, 0, specification);
            XOPData result = memory.insert(new XOPData(specification));
            logger.log(Level.FINE, "Inserted new task", result);
            String id = result.getXcfId();
            // The task ID exists only in the memory's reply; a reply without an ID is treated as
            // failure.
            if (id == null) {
                throw new TaskCommunicationException("Reply from memory did not contain id");
            }
            // Wraps the document from the reply, not the caller's.
            return new TaskMessage(TaskOrigin.Submitter, TaskState.initiated, result.getDocument(), id, 0, false);
        } catch (MemoryException ex) {
            throw new TaskCommunicationException("Memory insert failed", ex);
        }
    }

    protected void taskDone(MemoryEvent e, ClientTask t, TaskState state) {
        // Completed tasks stay in memory; tasks that end in any other state are removed. A failed
        // removal is only logged.
        if (state != TaskState.completed) {
            // remove tasks that ended without completing
            try {
                memory.remove(e.getData());
            } catch (MemoryException ex) {
                logger.log(Level.INFO, "Could not remove task", t);
                if (logger.isLoggable(Level.FINER)) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean isRelevant(MemoryEvent event) throws TransportConversionException {
        // Events written by submitters, this bus included, are ignored. A missing origin throws
        // and is logged by the listener.
        TaskOrigin origin = originConv.unpack(event.getData().getDocument());
        switch (origin) {
            case Submitter: // we don't listen to other clients
                return false;
            default:
                return true;              
        }
    }
}

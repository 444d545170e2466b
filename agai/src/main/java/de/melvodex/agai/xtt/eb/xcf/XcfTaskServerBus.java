/*
 * The handler-side task bus. It watches one task name for client-set states and ignores queries
 * and updates from other handlers. Submitting new tasks is not supported, because send always
 * throws.
 */
package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.logging.Logger;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.xml.XPath;

import nu.xom.Document;

/**
 * Xcf version of a task server bus based on an ActiveMemory.
 *
 */
public class XcfTaskServerBus extends XcfBaseBus implements TaskBus<Document> {

    private static final Logger logger = Logger.getLogger(XcfTaskServerBus.class.getName());

    public XcfTaskServerBus(String memoryName, String taskName) throws BusException {
        // The memory is created by the shared helper, so any XCF failure arrives as a
        // BusException.
        this(createMemory(memoryName), createClientUpdateXPath(taskName));
    }

    public XcfTaskServerBus(ActiveMemory memory, Document taskRep) throws BusException {
        // The task name is taken from the root element of a sample task document.
        this(memory, createClientUpdateXPath(taskRep));
    }

    /**
     * Create XCF-based task server using the given selector as XCF selector.
     * @param memory XCF memory to use
     * @param xpath XPath with which the server will be watching the task
     */
    public XcfTaskServerBus(ActiveMemory memory, XPath xpath) throws BusException {
        super(TaskOrigin.Handler, memory, xpath.getExpression());
        try {
            memory.addListener(new MemoryListener(xpath));
        } catch (MemoryException ex) {
            throw new BusException("Could not register listener", ex);
        }
    }

    /**
     * Matches only the states a client sets: initiated, abort, update and completed. The task name
     * is inserted verbatim, so for move the result is /move/STATUS[...].
     */
    protected static XPath createClientUpdateXPath(String taskName) {
        return new XPath("/" + taskName
            + "/STATUS[@value=\"initiated\" or @value =\"abort\" or"
            + " @value=\"update\" or @value=\"completed\"]");
    }

    protected static XPath createClientUpdateXPath(Document taskRep) {
        return createClientUpdateXPath(taskRep.getRootElement().getLocalName());
    }

    @Override
    protected boolean isRelevant(MemoryEvent e) throws TransportConversionException {
        // we don't listen to queries
        if (e.getType() == MemoryAction.QUERY) {
            // Query events are dropped before the origin is read, so a query without an origin
            // never causes a conversion error.
            return false;
        }
        TaskOrigin origin = originConv.unpack(e.getData().getDocument());
        switch(origin) {
            // Updates written by handlers, this bus included, are skipped, so the server reacts
            // only to changes made by submitters.
            case Handler: // we don't listen to handlers
                return false;
            default:
                return true;
        }
    }

    @Override
    public TaskChangeNotification<Document> send(Document specification) throws TaskCommunicationException {
        // Always throws, because a handler only updates tasks that a client created.
        throw new UnsupportedOperationException("A server cannot initiate tasks.");
     }
}

/*
 * Shared machinery for XCF task buses on an active memory. Task metadata (state, origin and
 * serial) is written into the XML specification through the transport adapters, and read back from
 * memory events by unpack. A MemoryListener registered by a subclass filters events through that
 * subclass's isRelevant and passes matching ones to the single current listener. update writes a
 * notification back by replacing its document in memory. close is allowed once, moving the bus
 * from initialized to disposed.
 */
package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.eb.AbstractBus;
import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.eb.BusListener;
import de.melvodex.agai.eb.EventBus;
import de.melvodex.agai.tools.ExceptionTransport;
import de.melvodex.agai.xml.transport.TransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xml.transport.TransportManager;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.XcfException;
import net.sf.xcf.XcfManager;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventAdapter;
import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParentNode;

/**
 * Base class for XCF task servers and clients.
 *
 */
abstract class XcfBaseBus extends AbstractBus<Document, TaskChangeNotification<Document>> implements TaskBus<Document>  {
    private static final Logger logger = Logger.getLogger(XcfBaseBus.class.getName());
    final private TaskOrigin origin;

    /**
     * These three adapters are looked up once per class and shared by all bus instances. Each one
     * writes its value into a document with adapt and reads it back with unpack.
     */
    protected static TransportAdapter<TaskState> stateConv = TransportManager.lookup(TaskState.class);
    protected static TransportAdapter<TaskOrigin> originConv = TransportManager.lookup(TaskOrigin.class);
    protected static TransportAdapter<Integer> serialConv = TransportManager.lookup("serial");

    protected BusListener<Document, TaskChangeNotification<Document>> listener;
    protected final ActiveMemory memory;
    protected EventBus.BusState state;

    public XcfBaseBus(TaskOrigin origin, ActiveMemory memory, String selector) throws BusException {
        // A Handler origin makes this a TaskServer bus and any other origin a TaskClient bus. The
        // bus name has the form memoryName[selector].
        super("xcf", origin == TaskOrigin.Handler ? EventBus.BusType.TaskServer : EventBus.BusType.TaskClient,
            memory.getName() + "[" + selector + "]"
            );
        this.origin = origin;
        this.memory = memory;
        state = EventBus.BusState.initialized;
    }

    public XcfBaseBus(TaskOrigin origin, String memoryName, String selector) throws BusException {
        this(origin, createMemory(memoryName), selector);
    }

    /**
     * XcfException is wrapped so callers only handle BusException.
     */
    static ActiveMemory createMemory(String memoryName) throws BusException {
        try {
            XcfManager xm = XcfManager.createXcfManager();
            return xm.createActiveMemory(memoryName);
        } catch (XcfException ex) {
            throw new BusException("Cannot create memory " + memoryName, ex);
        }
    }

    /**
     * Writes the new state, this bus's own origin and the old serial plus one into newSpec, so a
     * serial of 3 becomes 4. The task ID is kept. When an exception is given, it is serialized
     * under the node returned by the state adapter. newSpec is changed in place.
     */
    public TaskChangeNotification<Document> createDerived(TaskChangeNotification<Document> tcn, TaskState state, Document newSpec, Throwable exception) {
        ParentNode stateNode = stateConv.adapt(newSpec, state);
        int newSerial = tcn.getSerial() + 1;
        originConv.adapt(newSpec, origin);
        serialConv.adapt(newSpec, newSerial);
        if (exception != null) {
            ExceptionTransport.serializeException(stateNode, exception);
        }
        return new TaskMessage(origin, state, newSpec, tcn.getID(), newSerial, false);
    }

    @Override
    public TaskChangeNotification<Document> createDerived(TaskChangeNotification<Document> tcn, TaskState state) {
        // XOM's copy() makes a deep copy of the document, so the metadata changes never touch the
        // original notification's document.
        return createDerived(tcn, state, tcn.getValue().copy(), null);
    }

    /**
     * The origin is read first, so an event without an origin fails here with a
     * TransportConversionException. A REMOVE action makes the message a removal, and the task ID
     * is the event's XCF ID.
     */
    protected TaskMessage unpack(MemoryEvent evt) throws TransportConversionException {
        TaskOrigin evtOrigin = originConv.unpack(evt.getData().getDocument());
        Document d = evt.getData().getDocument();
        TaskState evtState = stateConv.unpack(d);
        int evtSerial = serialConv.unpack(d);
        String evtID = evt.getXcfId();
        return new TaskMessage(evtOrigin, evtState, evt.getData().getDocument(), evtID, evtSerial, evt.getType() == MemoryAction.REMOVE);
    }

    /**
     * Unlike createDerived, this adds no serial increment and no exception. It writes the given
     * values into the specification as they are.
     */
    protected void syncTaskMetadataIntoSpec(TaskState state, int serial, Document specification) {
        stateConv.adapt(specification, state);
        originConv.adapt(specification, origin);
        serialConv.adapt(specification, serial);
    }

    /**
     * Decides which memory events reach the listener. It may throw when an event's origin cannot
     * be read, and the MemoryListener catches that case.
     */
    protected abstract boolean isRelevant(MemoryEvent evt) throws TransportConversionException;

    protected class MemoryListener extends MemoryEventAdapter {

        public MemoryListener(XPath selector) {
            super(MemoryAction.ALL, selector);
        }

        @Override
        public void handleEvent(MemoryEvent evt) {
            try {
                // The listener is read into a local variable once, so the null check and the
                // handle call use the same reference even if setListener or removeListener runs in
                // between.
                BusListener<Document, TaskChangeNotification<Document>> current = listener;
                if (current != null && isRelevant(evt)) {
                    try {
                        current.handle(unpack(evt));
                    } catch (TransportConversionException ex) {
                        System.err.println("Error unpacking " + evt);
                        Logger.getLogger(XcfTaskClientBus.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (TransportConversionException ex) {
                logger.logp(Level.WARNING, XcfTaskClientBus.class.getName(), "handleEvent",
                    "event without task origin, possible self-notification!", ex);
            }
        }
    }

    @Override
    public void close() {
        // A second close, or a close from any state other than initialized, throws instead of
        // silently succeeding.
        if (state != EventBus.BusState.initialized) {
            throw new IllegalStateException("Shutdown on XCF bus which is not in initiated state.");
        }
        state = EventBus.BusState.disposed;
    }

    @Override
    public void removeListener() {
        listener = null;
    }

    @Override
    public void setListener(BusListener<Document, TaskChangeNotification<Document>> listener) {
        // Only one listener is held at a time, and a new one replaces the old.
        removeListener();
        this.listener = listener;
    }

    @Override
    public void update(TaskChangeNotification<Document> newState) throws TaskCommunicationException {
        Document newSpec = newState.getValue();
        Element root = newSpec.getRootElement();
        // The task ID is attached to the root element as a dbxml:id attribute in that namespace
        // before the state, origin and serial are synced into the document. The notification's
        // document is modified in place.
        root.addAttribute(new Attribute("dbxml:id", "http://www.sleepycat.com/2002/dbxml", newState.getID()));
        syncTaskMetadataIntoSpec(newState.getState(), newState.getSerial(), newSpec);
        try {
            memory.replace(new XOPData(newSpec));
        } catch (MemoryException ex) {
            // Memory failures are reported to task callers as TaskCommunicationException.
            throw new TaskCommunicationException("Update failed", ex);
        }
    }
}

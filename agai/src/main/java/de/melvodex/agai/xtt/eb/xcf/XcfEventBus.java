package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.eb.AbstractBus;
import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.eb.BusFactory;
import de.melvodex.agai.eb.BusListener;
import de.melvodex.agai.eb.BusMessage;
import de.melvodex.agai.eb.EventBus;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.XcfException;
import net.sf.xcf.XcfManager;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventAdapter;
import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

import nu.xom.Document;

public class XcfEventBus extends AbstractBus<Document, XcfMessage> implements EventBus<Document,XcfMessage> {

    private final XcfManager manager;
    private final ActiveMemory memory;
    private EventBus.BusState state;
    private BusListener<Document, XcfMessage> listener;

    public XcfEventBus(EventBus.BusType busType, String memoryName, BusFactory.Config config) throws BusException {
        super("xcf", busType, memoryName + "[" + config.get(BusFactory.Config.Attribute.selector,"/*") + "]");

        String selector = config.get(BusFactory.Config.Attribute.selector,"/*");
        try {
            manager = XcfManager.createXcfManager();
            memory = manager.createActiveMemory(memoryName);
            state = EventBus.BusState.initialized;
            // Registering the listener can fail with an XcfException, which is reported as a
            // BusException naming the memory and the selector.
            memory.addListener(new MemoryListener(new XPath(selector)));
        } catch (XcfException ex) {
            throw new BusException("Could not create memory " + memoryName
                + " with selector " + selector + ":" + ex, ex);
        }
    }

    @Override
    public BusMessage<Document> send(Document t) throws BusException {
        try {
            memory.send(new XOPData(t));
        } catch (MemoryException ex) {
            throw new BusException("Could not send " + t + ": " + ex, ex);
        }
        // The returned message wraps the document that was passed in, not a reply from the memory,
        // and is never a removal.
        return new XcfMessage(t, false);
    }

    @Override
    public void close() throws BusException {
        if (state != EventBus.BusState.initialized) {
            // Only an initialized bus may be closed, so a second close throws.
            throw new IllegalStateException("Shutdown on XCF bus which is not in initiated state.");
        }
        state = EventBus.BusState.disposed;
        // Closes the memory this bus opened, and with it the delivery of its events.
        manager.deactivate();
    }

    @Override
    public synchronized void setListener(BusListener<Document, XcfMessage> listener) throws BusException {
        this.listener = listener;
    }

    protected static XcfMessage unpack(MemoryEvent evt) {
        // A REMOVE action marks the message as a removal. The category comes from the document's
        // root element.
        return new XcfMessage(evt.getData().getDocument(), evt.getType() == MemoryAction.REMOVE);
    }

    protected class MemoryListener extends MemoryEventAdapter {

        public MemoryListener(XPath selector) {
            super(MemoryAction.ALL, selector);
        }

        @Override
        public void handleEvent(MemoryEvent evt) {
            // Locking on the outer bus serializes delivery with setListener and removeListener,
            // which are synchronized on the same object. A listener change therefore waits until
            // any handle call in progress has returned.
            synchronized (XcfEventBus.this) {
                if (listener != null) {
                    listener.handle(unpack(evt));
                }
            }
        }
    }

    @Override
    public synchronized void removeListener() throws BusException {
        this.listener = null;
    }
}

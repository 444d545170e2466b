/*
 * Wraps another ActiveMemory and keeps a serial number on documents written through it, forwarding
 * every other call unchanged. insert sets the serial to 0, send increments it or adds 0 when none
 * can be read, and replace and replaceByXPath increment it and fail when none can be read.
 * Queries, removals, listeners, indexes, naming and activation all go straight to the backend, and
 * the wrapper holds no state of its own beyond the serial adapter.
 */
package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xml.transport.TransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xml.transport.TransportManager;

import java.util.Iterator;
import java.util.logging.Logger;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.InitializeException;
import net.sf.xcf.XcfException;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventListener;
import net.sf.xcf.event.system.SystemEventListener;
import net.sf.xcf.memory.Condition;
import net.sf.xcf.memory.IndexSpec;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.naming.NameNotFoundException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.util.SynchronizedQueue;
import net.sf.xcf.xml.XPath;

class SerialActiveMemory extends ActiveMemory
{

    private static final Logger logger = Logger.getLogger(SerialActiveMemory.class.getName());
    private final ActiveMemory backend;
    private final TransportAdapter<Integer> serialConv = TransportManager.lookup("serial");

    public SerialActiveMemory(ActiveMemory backend)
    {
        super(null);
        // Wrapping a serial memory in another would raise each serial twice per write, so that is
        // refused.
        if (backend instanceof SerialActiveMemory)
        {
            throw new IllegalArgumentException("Backend must not be serial active memory itself!");
        }
        this.backend = backend;
    }

    /**
     * Changes d in place and returns it. A serial of 4 becomes 5; when none can be read, a
     * document that must have one raises MemoryException, and any other gets serial 0.
     */
    protected XOPData incrementSerial(XOPData d, boolean mustHaveSerial) throws MemoryException
    {
        try
        {
            int currentSerial = serialConv.unpack(d.getDocument());
            serialConv.adapt(d.getDocument(), currentSerial + 1);
        }
        catch (TransportConversionException ex)
        {
            if (mustHaveSerial)
            {
                logger.severe("Could not find serial in " + d.getDocumentAsText() + ": " + ex.getMessage());
                throw new MemoryException("Document should have had a serial but got " + ex.getMessage());
            }
            logger.fine("Adding serial to new document");
            // add serial
            serialConv.adapt(d.getDocument(), 0);
        }
        return d;
    }

    @Override
    public XOPData insert(XOPData d) throws MemoryException
    {
        // Every insert starts at 0, overwriting any serial the caller's document already had.
        serialConv.adapt(d.getDocument(), 0);
        return backend.insert(d);
    }

    @Override
    public void send(XOPData d) throws MemoryException
    {
        // send accepts documents without a serial and gives them 0.
        backend.send(incrementSerial(d, false));
    }

    @Override
    public XOPData remove(XPath xpath) throws MemoryException
    {
        return backend.remove(xpath);
    }

    @Override
    public void remove(XOPData d) throws MemoryException
    {
        backend.remove(d);
    }

    @Override
    public SynchronizedQueue<XOPData> query(XPath xpath, boolean async) throws MemoryException
    {
        return backend.query(xpath, async);
    }

    @Override
    public SynchronizedQueue<XOPData> query(XPath xpath) throws MemoryException
    {
        return backend.query(xpath);
    }

    @Override
    public XOPData getAttachment(XOPData me) throws MemoryException
    {
        return backend.getAttachment(me);
    }

    @Override
    public boolean addListener(MemoryEventListener cb) throws MemoryException
    {
        return backend.addListener(cb);
    }

    @Override
    public boolean removeListener(MemoryEventListener cb) throws MemoryException
    {
        return backend.removeListener(cb);
    }

    @Override
    public void replace(XOPData d) throws MemoryException
    {
        // A replaced document must already carry a serial, as one written by insert does.
        backend.replace(incrementSerial(d, true));
    }

    @Override
    public XOPData replaceByXPath(XPath xpath, XOPData d) throws MemoryException
    {
        return backend.replaceByXPath(xpath, incrementSerial(d, true));
    }

    @Override
    public SynchronizedQueue<MemoryEvent> addListener(Condition c) throws MemoryException
    {
        return backend.addListener(c);
    }

    @Override
    public void addIndex(IndexSpec s) throws MemoryException
    {
        backend.addIndex(s);
    }

    @Override
    public void removeIndex(IndexSpec s) throws MemoryException
    {
        backend.removeIndex(s);
    }

    @Override
    public Iterator<IndexSpec> listIndexes() throws MemoryException
    {
        return backend.listIndexes();
    }

    /**
     * Empty; activate and deactivate are passed to the backend instead.
     */
    protected void connect() throws NameNotFoundException, InitializeException
    {
    }

    protected void disconnect()
    {
    }

    @Override
    public String getName()
    {
        return backend.getName();
    }

    @Override
    public void activate() throws XcfException
    {
        backend.activate();
    }

    @Override
    public void deactivate()
    {
        backend.deactivate();
    }

    @Override
    public void addListener(SystemEventListener l)
    {
        backend.addListener(l);
    }

    @Override
    public void removeListener(SystemEventListener l)
    {
        backend.removeListener(l);
    }
}

/*
 * Stand-in for XCF, written for this project: a client's connection to one memory of the memory
 * server. Calls wait for the server's answer; events are read by one thread and dispatched by
 * another, in the order the server sent them, so that a listener may call the memory itself.
 */
package net.sf.xcf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventAdapter;
import net.sf.xcf.event.MemoryEventListener;
import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.memory.MemoryServer;
import net.sf.xcf.naming.NameNotFoundException;
import net.sf.xcf.transport.XOPData;

import nu.xom.Builder;
import nu.xom.Document;

public class ActiveMemory {

    private static final Logger logger = Logger.getLogger(ActiveMemory.class.getName());
    private static final String[] CLOSED = {"error", "", "Connection to memory server closed"};

    private final String name;
    private final Socket socket;
    private final DataOutputStream out;
    private final DataInputStream in;
    private final BlockingQueue<String[]> replies = new LinkedBlockingQueue<String[]>();
    private final BlockingQueue<String[]> events = new LinkedBlockingQueue<String[]>();
    private final List<MemoryEventListener> listeners = new CopyOnWriteArrayList<MemoryEventListener>();

    ActiveMemory(String name, int port) throws InitializeException, NameNotFoundException {
        this.name = name;
        try {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            MemoryServer.write(out, "open", name, "");
            String[] reply = MemoryServer.read(in);
            if (!"ok".equals(reply[0])) {
                socket.close();
                throw new NameNotFoundException(reply[2]);
            }
        } catch (IOException ex) {
            throw new InitializeException("No memory server on port " + port, ex);
        }
        new Thread("xcf-reader-" + name) {
            @Override
            public void run() {
                readFrames();
            }
        }.start();
        new Thread("xcf-dispatcher-" + name) {
            @Override
            public void run() {
                dispatch();
            }
        }.start();
    }

    public String getName() {
        return name;
    }

    /**
     * Stores a copy of the document under a fresh id and returns the stored copy.
     */
    public XOPData insert(XOPData data) throws MemoryException {
        return new XOPData(parse(request("insert", data)[2]));
    }

    /**
     * Overwrites the stored document with the id of the given one.
     */
    public void replace(XOPData data) throws MemoryException {
        request("replace", data);
    }

    public void remove(XOPData data) throws MemoryException {
        request("remove", data);
    }

    /**
     * Notifies the listeners as an insert would, without storing the document.
     */
    public void send(XOPData data) throws MemoryException {
        request("send", data);
    }

    public boolean addListener(MemoryEventListener listener) throws MemoryException {
        return listeners.add(listener);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ex) {
            logger.log(Level.FINE, null, ex);
        }
    }

    /**
     * An interrupt does not stop the call; the thread's interrupt flag is set again afterwards.
     */
    private synchronized String[] request(String op, XOPData data) throws MemoryException {
        boolean interrupted = false;
        try {
            MemoryServer.write(out, op, name, data.getDocument().toXML());
            while (true) {
                try {
                    String[] reply = replies.take();
                    if ("error".equals(reply[0])) {
                        throw new MemoryException(reply[2]);
                    }
                    return reply;
                } catch (InterruptedException ex) {
                    interrupted = true;
                }
            }
        } catch (IOException ex) {
            throw new MemoryException("Memory " + name + " unreachable: " + ex);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void readFrames() {
        try {
            while (true) {
                String[] frame = MemoryServer.read(in);
                if ("event".equals(frame[0])) {
                    events.add(frame);
                } else {
                    replies.add(frame);
                }
            }
        } catch (IOException ex) {
            logger.log(Level.FINE, "Memory " + name + " closed", ex);
        }
        close();
        replies.add(CLOSED);
        events.add(CLOSED);
    }

    /**
     * Every matching listener gets its own copy of the document.
     */
    private void dispatch() {
        while (true) {
            String[] frame;
            try {
                frame = events.take();
            } catch (InterruptedException ex) {
                return;
            }
            if (frame == CLOSED) {
                return;
            }
            MemoryAction action = MemoryAction.valueOf(frame[1]);
            Document doc;
            try {
                doc = parse(frame[2]);
            } catch (MemoryException ex) {
                logger.log(Level.WARNING, "Dropping event", ex);
                continue;
            }
            for (MemoryEventListener listener : listeners) {
                try {
                    MemoryEvent event = new MemoryEvent();
                    if (listener instanceof MemoryEventAdapter) {
                        MemoryEventAdapter adapter = (MemoryEventAdapter) listener;
                        if (!adapter.matches(action, doc)) {
                            continue;
                        }
                        event.setCondition(adapter.getSelector());
                    }
                    event.setData(new XOPData((Document) doc.copy()));
                    event.setDbxmlId(event.getData().getXcfId());
                    event.setName(doc.getRootElement().getQualifiedName());
                    event.setMemory(name);
                    event.setType(action);
                    listener.handleEvent(event);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Listener " + listener + " failed on event", ex);
                }
            }
        }
    }

    private static Document parse(String xml) throws MemoryException {
        try {
            return new Builder().build(new StringReader(xml));
        } catch (Exception ex) {
            throw new MemoryException("Memory sent no document: " + ex);
        }
    }
}

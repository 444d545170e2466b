/*
 * Stand-in for XCF, written for this project: the memory server. It hosts the memories named on
 * its command line on loopback, at the port of the system property xcf.memory.port (default 4711),
 * where ActiveMemory clients find it. Each memory stores documents by id and sends every action
 * to every connection of that memory, in one order.
 */
package net.sf.xcf.memory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

public class MemoryServer {

    public static final String PORT_PROPERTY = "xcf.memory.port";
    public static final int DEFAULT_PORT = 4711;
    private static final Logger logger = Logger.getLogger(MemoryServer.class.getName());

    private final Map<String, Memory> memories = new HashMap<String, Memory>();

    /**
     * Binds the port, then serves in a thread of its own, so main returns once clients can
     * connect.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Syntax: <memoryname> [<memoryname> ...]");
            System.exit(-1);
        }
        final int port = port();
        final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final MemoryServer server = new MemoryServer();
        for (String name : args) {
            server.memories.put(name, new Memory(name));
        }
        new Thread("xcf-memory-server") {
            @Override
            public void run() {
                server.accept(socket);
            }
        }.start();
        System.out.println("Memory server on port " + port + " hosting " + Arrays.toString(args));
    }

    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    private void accept(ServerSocket socket) {
        while (true) {
            try {
                final Socket client = socket.accept();
                new Thread("xcf-memory-connection") {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }.start();
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "Cannot accept connections", ex);
                return;
            }
        }
    }

    /**
     * The first frame names the memory; every later one is an operation on it.
     */
    private void serve(Socket client) {
        Memory memory = null;
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            out = new DataOutputStream(client.getOutputStream());
            String[] open = read(in);
            memory = memories.get(open[1]);
            if (memory == null) {
                write(out, "error", "", "No memory named " + open[1]);
                return;
            }
            write(out, "ok", "", "");
            memory.connections.add(out);
            while (true) {
                String[] request = read(in);
                memory.handle(request[0], request[2], out);
            }
        } catch (IOException ex) {
            logger.log(Level.FINE, "Connection closed", ex);
        } finally {
            if (memory != null) {
                memory.connections.remove(out);
            }
            try {
                client.close();
            } catch (IOException ex) {
                logger.log(Level.FINE, null, ex);
            }
        }
    }

    /**
     * A frame is a kind, an argument and a text.
     */
    public static void write(DataOutputStream out, String kind, String arg, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.writeUTF(kind);
            out.writeUTF(arg);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }
    }

    public static String[] read(DataInputStream in) throws IOException {
        String kind = in.readUTF();
        String arg = in.readUTF();
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String[]{kind, arg, new String(bytes, StandardCharsets.UTF_8)};
    }

    private static class Memory {

        private final String name;
        private final Map<String, String> documents = new HashMap<String, String>();
        private final List<DataOutputStream> connections = new CopyOnWriteArrayList<DataOutputStream>();
        private long lastId;

        Memory(String name) {
            this.name = name;
        }

        /**
         * Runs one operation, sends its event to every connection, then answers the requester
         * with the document's id and text, or with an error.
         */
        synchronized void handle(String op, String xml, DataOutputStream requester) throws IOException {
            try {
                Document doc = new Builder().build(new StringReader(xml));
                Element root = doc.getRootElement();
                String id = root.getAttributeValue("id", XOPData.DBXML_NS);
                MemoryAction action = MemoryAction.INSERT;
                if ("insert".equals(op)) {
                    id = name + ":" + ++lastId;
                    root.addAttribute(new Attribute("dbxml:id", XOPData.DBXML_NS, id));
                    xml = doc.toXML();
                    documents.put(id, xml);
                } else if ("replace".equals(op)) {
                    if (!documents.containsKey(id)) {
                        throw new MemoryException("No document with id " + id + " in " + name);
                    }
                    documents.put(id, xml);
                    action = MemoryAction.REPLACE;
                } else if ("remove".equals(op)) {
                    xml = documents.remove(id);
                    if (xml == null) {
                        throw new MemoryException("No document with id " + id + " in " + name);
                    }
                    action = MemoryAction.REMOVE;
                }
                for (DataOutputStream c : connections) {
                    try {
                        write(c, "event", action.name(), xml);
                    } catch (IOException ex) {
                        logger.log(Level.FINE, "Dropping event for a closed connection", ex);
                    }
                }
                write(requester, "ok", id == null ? "" : id, xml);
            } catch (ParsingException ex) {
                write(requester, "error", "", "Not a document: " + ex.getMessage());
            } catch (MemoryException ex) {
                write(requester, "error", "", ex.getMessage());
            }
        }
    }
}

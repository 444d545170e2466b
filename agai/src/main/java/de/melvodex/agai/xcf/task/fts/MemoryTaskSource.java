package de.melvodex.agai.xcf.task.fts;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.eb.xcf.XcfTaskServerBus;
import de.melvodex.agai.xtt.server.QueueingTaskServer;
import de.melvodex.agai.xtt.server.ServerTask;

import java.util.concurrent.BlockingQueue;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.InitializeException;
import net.sf.xcf.XcfManager;
import net.sf.xcf.fts.annotations.NodeName;
import net.sf.xcf.fts.nodes.source.SourceAdapter;
import net.sf.xcf.naming.NameNotFoundException;
import net.sf.xcf.xml.XPath;

@NodeName("MemoryTaskSource")
public class MemoryTaskSource extends SourceAdapter<ServerTask> {

    private final BlockingQueue<ServerTask> queue;

    /** Creates a new source for tasks using an XML memory in an 
     * XCF session.
     * 
     * @param memory the name of the XML memory to use
     * @param xpath a valid xpath statement that selects documents, which
     * hold the information for a task, from the given memory
     * @throws BusException if the memory cannot be opened
    */
    public MemoryTaskSource(String memory, String xpath) throws BusException, InitializeException, NameNotFoundException {
        // Creates a fresh XcfManager for every instance built this way.
        this(XcfManager.createXcfManager().createActiveMemory(memory), new XPath(xpath));
    }

    /** Creates a new source for tasks using an XML memory.
     * 
     * @param memory the XML memory to use
     * @param xpath a valid xpath statement that selects documents, which
     * hold the information for a task, from the given memory
     * @throws BusException if the memory cannot be opened
    */
    public MemoryTaskSource(ActiveMemory memory, XPath xpath) throws BusException {

        super("MemoryTaskSource-" + memory.getName());

        // Only the server's queue is kept. The server pushes matching tasks into it.
        QueueingTaskServer ts = new QueueingTaskServer<>(new XcfTaskServerBus(memory, xpath));

        this.queue = ts.getQueue();
    }

    @Override
    protected ServerTask nextItem() throws Exception {
        // Blocks until a task arrives.
        ServerTask task = queue.take();
        // Marks the task as accepted before downstream nodes see it.
        task.accept();
        return task;
    }
}

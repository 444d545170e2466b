/*
 * Command-line example that opens the active memory named by the first argument, builds a sum
 * document with the numbers 5, 10, -10 and 50, submits it as a task and blocks until the result
 * arrives, printing the elapsed time. It then appends 500 to the same document, submits it again,
 * cancels that second task at once and waits on it. The XCF manager is deactivated in the finally
 * block whether the run succeeds or throws.
 */
package de.melvodex.agai.xcf.task.examples;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xml.transport.TransportManager;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.client.CancellableTask;
import de.melvodex.agai.xtt.client.TaskSubmissionService;
import de.melvodex.agai.xtt.eb.xcf.XcfTaskClientBus;

import java.util.concurrent.ExecutionException;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.InitializeException;
import net.sf.xcf.XcfManager;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.naming.NameNotFoundException;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Text;

public class DummyTaskClient {

    public static void main(String[] args) throws InitializeException, NameNotFoundException, MemoryException, TaskCommunicationException, InterruptedException, ExecutionException, TransportConversionException, BusException {

        if (args.length < 1) {
            System.err.println("Syntax: <memoryname>");
            System.exit(-1);
        }

        XcfManager xm = XcfManager.createXcfManager();

        try {

            ActiveMemory am = xm.createActiveMemory(args[0]);

            XcfTaskClientBus bus = new XcfTaskClientBus(am);
            TaskSubmissionService<Document> xts = new TaskSubmissionService<Document>(bus);



            Element rootElement = new Element("sum");
            Document taskRep = new Document(rootElement);

            int[] numbers = new int[]{5, 10, -10, 50};

            // Each number becomes its own number child of the sum root, in array order.
            for (int i : numbers) {

                Element e = new Element("number");
                e.appendChild(new Text(Integer.toString(i)));

                rootElement.appendChild(e);
            }

            long start = System.currentTimeMillis();

            CancellableTask<Document> f = xts.submit(taskRep);

            Document result = f.get();
            long duration = System.currentTimeMillis() - start;

            System.out.println(result.toXML());
            // The TaskState is unpacked from the submitted document through the transport
            // registered for that class, not from the result.
            System.out.println(TransportManager.lookup(TaskState.class).unpack(taskRep));

            System.out.println("Server took " + duration + "ms");

            Element be = new Element("number");
            be.appendChild(new Text("500"));

            // The second task reuses the same root element, so its spec holds five numbers summing
            // to 555.
            rootElement.appendChild(be);

            start = System.currentTimeMillis();
            CancellableTask<Document> f2 = xts.submit(taskRep);

            System.err.println("Cancelled: " + f2.cancel(true));

            result = f2.get();
            duration = System.currentTimeMillis() - start;

            System.out.println(result.toXML());

            System.out.println("Server took " + duration + "ms");

        } finally {
            xm.deactivate();
        }
    }
}

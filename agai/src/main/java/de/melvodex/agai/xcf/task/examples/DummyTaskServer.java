/*
 * Example server that listens on the named active memory for documents selected by /sum. For each
 * task it adds up the text of every number child, waits that many milliseconds, and appends a
 * result element to the task's spec document. main only builds the server; createCallable wraps
 * each task in a Callable that does this work.
 */
package de.melvodex.agai.xcf.task.examples;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.eb.xcf.XcfTaskServerBus;
import de.melvodex.agai.xtt.server.CallableTaskServer;

import java.util.concurrent.Callable;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.InitializeException;
import net.sf.xcf.XcfManager;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.naming.NameNotFoundException;
import net.sf.xcf.xml.XPath;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.Text;

public class DummyTaskServer {

    public static void main(String[] args) throws InitializeException, NameNotFoundException, MemoryException, BusException {

        if (args.length < 1) {
            System.err.println("Syntax: <memoryname>");
            System.exit(-1);
        }

        XcfManager xm = XcfManager.createXcfManager();

        ActiveMemory am = xm.createActiveMemory(args[0]);

        TaskServerImpl tsi = new TaskServerImpl(am, new XPath("/sum"));

        System.out.println("Server running.");
    }

    private static class TaskServerImpl extends CallableTaskServer<Document> {

        public TaskServerImpl(ActiveMemory memory, XPath selector) throws BusException {
            super(new XcfTaskServerBus(memory, selector));
        }

        @Override
        public Callable<Document> createCallable(final CallableServerTask<Document> task) {

            Callable<Document> c = new Callable<Document>() {

                public Document call() throws Exception {

                    System.out.println("got task request " + task.getSpec().toXML());

                    Nodes numbers = task.getSpec().query("/sum/number");

                    int result = 0;

                    for (int i = 0; i < numbers.size(); i++) {

                        Node n = numbers.get(i);

                        // Each number text must parse as an int or NumberFormatException ends the
                        // call; for 5, 10, -10 and 50 the sum is 55.
                        result += Integer.parseInt(n.getValue());
                    }

                    System.out.println("result: " + result);


                    // The sum doubles as a delay in milliseconds, so 55 sleeps 55 ms; a negative
                    // sum makes Thread.sleep throw IllegalArgumentException.
                    Thread.sleep(result);

                    Element e = new Element("result");
                    e.appendChild(new Text(Integer.toString(result)));

                    // The result is written into the spec document itself, and call returns null
                    // instead of a separate document.
                    task.getSpec().getRootElement().appendChild(e);

                    System.out.println("task result " + task.getSpec().toXML());

                    return null;
                }
            };

            return c;
        }
    }
}

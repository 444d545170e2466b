/*
 * Runs one sum task end to end in a single thread against one memory. The client half submits a
 * task document; the server half takes it from a MemoryTaskSource, extracts and filters its spec,
 * runs the given node on it, writes the result back and completes it. Then client task changes are
 * read until the done filter passes a document, which is returned. Every node is called by hand
 * through handleEvent, and each result is wrapped with createDerived for the next node; a null
 * result ends the chain there.
 */
package de.melvodex.agai.xcf.task.examples;

import de.melvodex.agai.xcf.task.fts.MemoryTaskSource;
import de.melvodex.agai.xcf.task.fts.ServerTaskSpecExtract;
import de.melvodex.agai.xcf.task.fts.TaskDescriptionUpdaterNode;
import de.melvodex.agai.xcf.task.fts.TaskDocActiveFilter;
import de.melvodex.agai.xcf.task.fts.TaskDocDoneFilter;
import de.melvodex.agai.xcf.task.fts.TaskEventSource;
import de.melvodex.agai.xcf.task.fts.TaskProcessingNode;
import de.melvodex.agai.xcf.task.fts.TaskSubmissionNode;
import de.melvodex.agai.xtt.client.ClientTask;
import de.melvodex.agai.xtt.server.ServerTask;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.fts.Event;
import net.sf.xcf.fts.Node;
import net.sf.xcf.fts.Pair;
import net.sf.xcf.fts.nodes.transform.AbstractTransformNode;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;

/**
 * Runs a "sum" task through the fts pipeline nodes, doing the pipeline host's part: it creates
 * the nodes, takes events from the two sources and passes them through the nodes.
 */
public class DummyTaskPipeline {

    private static final Logger logger = Logger.getLogger(DummyTaskPipeline.class.getName());

    public static void main(String[] args) throws Exception {

        if (args.length < 1) {
            System.err.println("Syntax: <memoryname>");
            System.exit(-1);
        }

        // Prints the finished task document as XML, which carries both the final STATUS and the
        // node's result.
        System.out.println(run(args[0], new SumNode()).toXML());

        // The nodes open memories of their own, which would keep the process alive.
        System.exit(0);
    }

    /**
     * Submits a sum task, serves it with the given node and returns the finished task document.
     */
    static Document run(String memory, Node<Document, Document> processor) throws Exception {

        // client side
        TaskEventSource taskEvents = new TaskEventSource(memory);
        TaskSubmissionNode submission = new TaskSubmissionNode(memory);
        TaskDocDoneFilter done = new TaskDocDoneFilter();

        // server side
        MemoryTaskSource tasks = new MemoryTaskSource(memory, "/sum");
        ServerTaskSpecExtract extract = new ServerTaskSpecExtract();
        TaskDocActiveFilter active = new TaskDocActiveFilter();
        TaskProcessingNode<Document, Document> processing = new TaskProcessingNode<Document, Document>(processor);
        TaskDescriptionUpdaterNode updater = new TaskDescriptionUpdaterNode();

        Element rootElement = new Element("sum");
        // These numbers give 5 + 10 - 10 + 50 = 55, the value SumNode writes and the tests expect.
        for (int i : new int[]{5, 10, -10, 50}) {
            Element e = new Element("number");
            e.appendChild(Integer.toString(i));
            rootElement.appendChild(e);
        }
        // Publishing the document is what creates the task that the server-side source below then
        // delivers.
        submission.handleEvent(new Event<Object>(new Document(rootElement)));

        Event<ServerTask> taskEvent = tasks.nextEvent();
        ServerTask<Document> task = taskEvent.getData();
        // The spec goes through extract and then the active filter. If the result is null, nothing
        // is processed here, and the loop below waits for the task's changes.
        Event<? extends Document> spec = active.handleEvent(extract.handleEvent(taskEvent.createDerived(task)));
        if (spec != null) {
            try {
                Event<? extends Pair<Document, ServerTask>> result =
                        processing.handleEvent(spec.createDerived(new Pair<Document, ServerTask>(spec.getData(), task)));
                if (result != null) {
                    // The result document is written into the task before complete is called, so
                    // the completed task document carries the result.
                    updater.handleEvent(result.createDerived(
                            new Pair<ServerTask<Document>, Document>(task, result.getData().first)));
                    task.complete();
                }
            } catch (Exception ex) {
                // TaskProcessingNode has failed the task already
                logger.log(Level.WARNING, "Pipeline failed on " + task, ex);
            }
        }

        // Earlier changes such as initiated are dropped by the done filter. The loop has no limit,
        // so it does not return until a finished document arrives.
        while (true) {
            ClientTask<Document> changed = (ClientTask<Document>) taskEvents.nextEvent().getData();
            Event<? extends Document> finished = done.handleEvent(new Event<Document>(changed.getSpec()));
            if (finished != null) {
                return finished.getData();
            }
        }
    }

    /**
     * Computes the sum of the task's numbers into a result document.
     */
    static class SumNode extends AbstractTransformNode<Document, Document> {

        @Override
        protected Document transform(Document spec) {
            // Adds the integer text of each /sum/number. No numbers gives 0, and text that is not
            // an integer makes parseInt throw NumberFormatException.
            Nodes numbers = spec.query("/sum/number");
            int result = 0;
            for (int i = 0; i < numbers.size(); i++) {
                result += Integer.parseInt(numbers.get(i).getValue());
            }
            // The output is a new document of the form <sum><result>55</result></sum>, not the
            // input spec with the result added.
            Element e = new Element("result");
            e.appendChild(Integer.toString(result));
            Element root = new Element("sum");
            root.appendChild(e);
            return new Document(root);
        }
    }
}

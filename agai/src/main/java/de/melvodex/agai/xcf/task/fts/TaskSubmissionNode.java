/*
 * Transform node that submits each incoming XML document as a task. Submission goes through a
 * service on a client bus opened with the named active memory and a wildcard selector, and the
 * node emits the future for that task.
 */
package de.melvodex.agai.xcf.task.fts;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.client.TaskSubmissionService;
import de.melvodex.agai.xtt.eb.xcf.XcfTaskClientBus;

import java.util.concurrent.Future;

import net.sf.xcf.fts.annotations.NodeName;
import net.sf.xcf.fts.annotations.Transform;
import net.sf.xcf.fts.nodes.transform.AbstractTransformNode;

import nu.xom.Document;

@NodeName("TaskSubmission")
@Transform
public class TaskSubmissionNode extends AbstractTransformNode<Object,Future> {

    private final TaskSubmissionService<Document> tss;

    public TaskSubmissionNode(String activeMemory) throws BusException {
        super("TaskService on " + activeMemory);

        XcfTaskClientBus bus = new XcfTaskClientBus(activeMemory, "*");
        this.tss = new TaskSubmissionService<Document>(bus);

    }

    @Override
    protected Future transform(Object input) throws Exception {
        // Anything other than Document is rejected with IllegalArgumentException rather than passed
        // on.
        if (input instanceof Document) {
            // The future is passed on at once, so later nodes decide whether to wait on the task's
            // result.
            return tss.submit((Document) input);
        } else {
            throw new IllegalArgumentException("Cannot handle input " + input + "; only Document is currently supported.");
        }
    }
}

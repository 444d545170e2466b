/*
 * Event source node that opens a client bus on the named active memory with a wildcard selector.
 * It registers itself as listener on a submission service over that bus and pushes each client
 * task whose state changes into the pipeline.
 */
package de.melvodex.agai.xcf.task.fts;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.client.ClientTask;
import de.melvodex.agai.xtt.client.TaskListener;
import de.melvodex.agai.xtt.client.TaskSubmissionService;
import de.melvodex.agai.xtt.eb.xcf.XcfTaskClientBus;

import net.sf.xcf.fts.annotations.NodeName;
import net.sf.xcf.fts.nodes.source.EventListenerSourceAdapter;

import nu.xom.Document;

@NodeName("TaskEventSource")
public class TaskEventSource extends EventListenerSourceAdapter implements TaskListener {

    private final TaskSubmissionService<Document> tss;

    public TaskEventSource(String activeMemory) throws BusException {

        super("TaskEventSource on " + activeMemory);

        XcfTaskClientBus bus = new XcfTaskClientBus(activeMemory, "*");
        this.tss = new TaskSubmissionService<Document>(bus);
        
        tss.addListener(this);
    }

    public void stateChanged(ClientTask evt) {
        this.add(evt);
    }
}

/*
 * A task notification whose payload is an XOM document. The sender is left null and the category
 * is the document root's local name.
 */
package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;

import nu.xom.Document;

public class TaskMessage extends DefaultTaskMessage<Document> {

    TaskMessage(TaskOrigin origin, TaskState state, Document data, String id, int serial, boolean removal) {
        // The data must be non-null, because the category is read from data.getRootElement(). For
        // a root element named move, the category is move.
        super(data, null, data.getRootElement().getLocalName(), removal, id, origin, serial, state);

    }
    
    @Override
    public String toString() {
        return "XcfEvent[id=" + id + ", state=" + state + ", origin=" + origin + ", serial=" + serial
            + ", spec=" + getValue().toXML() + "]";
    }
}

package de.melvodex.agai.xcf.task.fts;

import de.melvodex.agai.xtt.server.ServerTask;

import net.sf.xcf.fts.Pair;
import net.sf.xcf.fts.nodes.transform.AbstractTransformNode;
import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.DocType;
import nu.xom.Element;

/**
 * Writes a processed document back into the original task spec. The document type, the dbxml id
 * attribute and the STATUS element are carried over from the original.
 */
public class TaskDescriptionUpdaterNode extends AbstractTransformNode<Pair<ServerTask<XOPData>,XOPData>, Pair<ServerTask<XOPData>,XOPData>> {

    @Override
    protected Pair<ServerTask<XOPData>, XOPData> transform(Pair<ServerTask<XOPData>, XOPData> input) throws Exception {

        XOPData orig = input.first.getSpec();
        XOPData update = input.second;

        DocType dt = orig.getDocument().getDocType();

        // Copied because a XOM attribute can belong to one element only. The original root must
        // carry this attribute.
        Attribute ns = new Attribute(
                orig.getDocument().getRootElement().getAttribute("id", "http://www.sleepycat.com/2002/dbxml"));

        // preserve the status element of the original document
        Element status = new Element(orig.getDocument().getRootElement().getFirstChildElement("STATUS"));

        if (dt != null) {
            update.getDocument().setDocType(new DocType(dt));
        }

        update.getDocument().getRootElement().addAttribute(ns);
        // Placed first among the root's children, where the STATUS filters look for it.
        update.getDocument().getRootElement().insertChild(status, 0);

        orig.assign(update);

        return input;
    }


}

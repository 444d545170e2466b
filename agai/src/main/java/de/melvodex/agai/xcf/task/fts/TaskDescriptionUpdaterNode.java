/*
 * Writes an updated document back as a task's spec. It carries over the original's doc type, its
 * id attribute in the dbxml namespace, and a copy of its STATUS element as the root's first child,
 * then copies the updated root into the original.
 */
package de.melvodex.agai.xcf.task.fts;

import de.melvodex.agai.xtt.server.ServerTask;

import net.sf.xcf.fts.Pair;
import net.sf.xcf.fts.nodes.transform.AbstractTransformNode;

import nu.xom.Attribute;
import nu.xom.DocType;
import nu.xom.Document;
import nu.xom.Element;

public class TaskDescriptionUpdaterNode extends AbstractTransformNode<Pair<ServerTask<Document>,Document>, Pair<ServerTask<Document>,Document>> {

    @Override
    protected Pair<ServerTask<Document>, Document> transform(Pair<ServerTask<Document>, Document> input) throws Exception {

        Document orig = input.first.getSpec();
        Document update = input.second;

        DocType dt = orig.getDocType();

        Attribute ns = new Attribute(
                orig.getRootElement().getAttribute("id", "http://www.sleepycat.com/2002/dbxml"));

        // preserve the status element of the original document
        Element status = new Element(orig.getRootElement().getFirstChildElement("STATUS"));

        if (dt != null) {
            update.setDocType(new DocType(dt));
        }

        update.getRootElement().addAttribute(ns);
        update.getRootElement().insertChild(status, 0);

        // A copy is needed because XOM will not attach an element that already has a parent to
        // another document.
        orig.setRootElement(new Element(update.getRootElement()));

        return input;
    }


}

/*
 * Pipeline node that turns each incoming server task into its spec document, so later nodes work
 * on the XML alone.
 */
package de.melvodex.agai.xcf.task.fts;

import de.melvodex.agai.xtt.server.ServerTask;

import net.sf.xcf.fts.annotations.NodeName;
import net.sf.xcf.fts.nodes.transform.AbstractTransformNode;

import nu.xom.Document;

@NodeName("ServerTaskSpecExtract")
public class ServerTaskSpecExtract extends AbstractTransformNode<ServerTask<Document>,Document> {

    @Override
    protected Document transform(ServerTask<Document> input) throws Exception {
        return input.getSpec();
    }

}

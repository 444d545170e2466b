package de.melvodex.agai.xcf.task.fts;

import de.melvodex.agai.xtt.server.ServerTask;

import net.sf.xcf.fts.annotations.NodeName;
import net.sf.xcf.fts.nodes.transform.AbstractTransformNode;
import net.sf.xcf.transport.XOPData;

@NodeName("ServerTaskSpecExtract")
public class ServerTaskSpecExtract extends AbstractTransformNode<ServerTask<XOPData>,XOPData> {

    @Override
    protected XOPData transform(ServerTask<XOPData> input) throws Exception {
        return input.getSpec();
    }

}

package de.melvodex.agai.xcf.task.fts;

import net.sf.xcf.fts.annotations.NodeName;
import net.sf.xcf.fts.nodes.filter.XPathMatcherNode;

import org.jaxen.JaxenException;

/**
 * Assumes that tasks are marked via a {@code STATUS} element that
 * allows to abstract active from inactive tasks.
 */
@NodeName("TaskDocDone")
public class TaskDocDoneFilter extends XPathMatcherNode {

    public TaskDocDoneFilter() throws JaxenException {
        super("/*/STATUS[@value=\"completed\" or @value=\"failed\" or @value=\"aborted\"]");
    }

}

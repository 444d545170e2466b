package de.melvodex.agai.xcf.task.fts;

import net.sf.xcf.fts.annotations.NodeName;
import net.sf.xcf.fts.nodes.filter.XPathMatcherNode;

import org.jaxen.JaxenException;

/**
 * Assumes that tasks are marked via a {@code STATUS} element that
 * allows to abstract active from inactive tasks.
 */
@NodeName("TaskDocActive")
public class TaskDocActiveFilter extends XPathMatcherNode {

    public TaskDocActiveFilter() throws JaxenException {
        super("/*/STATUS[@value=\"accepted\" or @value=\"updated\" or @value=\"result_available\" or @value=\"abort_failed\"]");
    }
    
}

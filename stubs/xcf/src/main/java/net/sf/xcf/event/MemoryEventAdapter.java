/*
 * Stand-in for XCF, written for this project: a listener for the events of one action whose
 * document the selector matches.
 */
package net.sf.xcf.event;

import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.xml.XPath;

import nu.xom.Document;

import org.jaxen.JaxenException;
import org.jaxen.xom.XOMXPath;

public abstract class MemoryEventAdapter implements MemoryEventListener {

    private final MemoryAction action;
    private final XPath selector;

    public MemoryEventAdapter(XPath selector) {
        this(MemoryAction.ALL, selector);
    }

    public MemoryEventAdapter(MemoryAction action, XPath selector) {
        this.action = action;
        this.selector = selector;
    }

    public XPath getSelector() {
        return selector;
    }

    /**
     * True when the action is this listener's (or it listens to ALL) and the selector selects
     * something in the document.
     */
    public boolean matches(MemoryAction eventAction, Document document) throws JaxenException {
        return (action == MemoryAction.ALL || action == eventAction)
                && new XOMXPath(selector.getExpression()).selectSingleNode(document) != null;
    }
}

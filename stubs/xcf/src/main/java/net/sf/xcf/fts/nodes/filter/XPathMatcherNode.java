/*
 * Stand-in for XCF's pipeline framework (fts), written for this project: passes the events whose
 * document the XPath matches and drops the rest.
 */
package net.sf.xcf.fts.nodes.filter;

import net.sf.xcf.fts.Event;
import net.sf.xcf.fts.Node;

import nu.xom.Document;

import org.jaxen.JaxenException;
import org.jaxen.xom.XOMXPath;

public class XPathMatcherNode implements Node<Document, Document> {

    private final XOMXPath xpath;

    public XPathMatcherNode(String xpath) throws JaxenException {
        this.xpath = new XOMXPath(xpath);
    }

    public Event<? extends Document> handleEvent(Event<? extends Document> input) throws JaxenException {
        if (xpath.selectSingleNode(input.getData()) == null) {
            return null;
        }
        return input;
    }
}

/*
 * Moves a string between a node and text: extraction takes the node's XPath string value, and
 * assignment either sets an attribute's value or appends a Text child, redirecting a Document to
 * its root element.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Node;
import nu.xom.ParentNode;
import nu.xom.Text;

public class TextSplice implements ValueSplice<String> {

    public String extract(Node n, ValuePolicy<String> vp) throws TransportConversionException {
        // A null node becomes a checked conversion error rather than a NullPointerException.
        if (n == null) {
            throw new TransportConversionException("Empty nodeset, cannot extract");
        }
        if (vp == null) {
            return n.getValue();
        }
        return vp.check(n.getValue());
    }


    public void assignTo(Attribute n, String o) {
        n.setValue(o);
    }


    public ParentNode assignTo(ParentNode n, String o) {
        if (n instanceof Document) {
            n = ((Document) n).getRootElement();
        }
        n.appendChild(new Text(o));
        return n;
    }
}

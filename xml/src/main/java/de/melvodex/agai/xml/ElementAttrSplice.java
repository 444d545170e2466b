/*
 * Reads and writes a string held in a named attribute, either on the given element or on a child
 * element with a given name. Assignment finds or creates that child unless the target already has
 * the element name, then sets the attribute there and returns the element that received it.
 * Extraction reads the attribute from the node it is given and does not look for the child.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParentNode;

public class ElementAttrSplice implements ValueSplice<String> {
    private final String elementName;
    private final String attrName;

    public ElementAttrSplice(String elementName, String attrName) {
        this.elementName = elementName;
        this.attrName = attrName;
    }

    public ParentNode assignTo(ParentNode n, String o) {
        if (n instanceof Document) {
            n = ((Document) n).getRootElement();
        }
        Element e = (Element) n;
        // Only the local name is compared, so an element with this name in any namespace is used
        // directly.
        if (!e.getLocalName().equals(elementName)) {
            Element ne = e.getFirstChildElement(elementName);
            if (ne == null) {
                ne = new Element(elementName);
                e.appendChild(ne);
            }
            e = ne;
        }
        e.addAttribute(new Attribute(attrName, o));
        return e;
    }

    public void assignTo(Attribute a, String o) {
        a.setValue(o);
    }

    public String extract(Node n, ValuePolicy<String> vp) throws TransportConversionException {
        String result;
        if (n instanceof Attribute) {
            result = n.getValue();
        } else if (n instanceof Element) {
            // XOM returns null here when the element has no such attribute; a non-empty policy
            // then rejects it.
            result = ((Element) n).getAttributeValue(attrName);
        } else {
            throw new TransportConversionException("Can only extract from element attributes, not " + n);
        }
        if (vp != null) {
            vp.check(result);
        }
        return result;
    }
}

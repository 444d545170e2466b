/*
 * Puts a collection of elements under a container element whose name, and optionally namespace, is
 * fixed at construction, and reads back all child elements of a node as a list. When the given
 * target does not match the name, or the namespace if one is set, a new unattached container is
 * created and returned instead of the target. Attribute assignment is not supported.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.ParentNode;

public class ElementChildrenSplice implements ValueSplice<Collection<Element>> {
    private final String elementName;
    private final String nsURI;

    public ElementChildrenSplice(String name,
            String nsURI) {
        if (null == name) {
            throw new NullPointerException("Name param must not be null");
        }
        this.elementName = name;
        this.nsURI = nsURI;
    }

    public ParentNode assignTo(ParentNode n, Collection<Element> children) {
        if (n instanceof Document) {
            n = ((Document) n).getRootElement();
        }
        Element e = (Element) n;
        // A null nsURI matches any namespace, so a target named "items" is reused whatever its
        // namespace.
        if (!elementName.equals(e.getLocalName()) ||
                (nsURI != null && !nsURI.equals(e.getNamespaceURI()))) {
            e = new Element(elementName, nsURI);
        }
        // XOM's appendChild throws if a child already has a parent, so the collection must hold
        // detached elements.
        for (Element child : children) {
            e.appendChild(child);
        }
        return e;
    }

    public void assignTo(Attribute a, Collection<Element> o) {
        throw new UnsupportedOperationException("Cannot assign to attributes.");
    }

    public Collection<Element> extract(Node n, ValuePolicy<Collection<Element>> vp)
            throws TransportConversionException {
        if (n instanceof Document) {
            n = ((Document) n).getRootElement();
        }
        Element e = (Element) n;
        Elements children = e.getChildElements();
        List<Element> result = new ArrayList<Element>(children.size());
        // Copies XOM's Elements view into a list sized to match; children of every name are
        // included, not only those named elementName.
        for (int i = 0, len = children.size(); i < len; i++) {
            result.add(children.get(i));
        }
        if (null != vp) {
            return vp.check(result);
        }
        return result;
    }
}

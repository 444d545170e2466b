package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

import nu.xom.Attribute;
import nu.xom.Node;
import nu.xom.ParentNode;

/**
 * Implementations of this interface extract values from a node and can assign
 * to a parent node.
 *
 * This is a trivial case of "tree grafting", where the graft is a value that
 * is extracted from a specific location in the node.
 *
 * Assignment works by identifying an open node in the target that must typically
 * be a child of the target path node.
 *
 */
public interface ValueSplice<T> {

    /**
     * Returns the node that actually received the value. Depending on the implementation this is
     * n, its root element, a child, or a new detached element.
     */
    public ParentNode assignTo(ParentNode n, T o);

    public void assignTo(Attribute a, T o);

    /**
     * vp may be null, which means no check is applied.
     */
    public T extract(Node n, ValuePolicy<T> vp) throws TransportConversionException;
}

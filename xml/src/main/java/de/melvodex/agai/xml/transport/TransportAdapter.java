package de.melvodex.agai.xml.transport;

import nu.xom.Document;
import nu.xom.Node;
import nu.xom.ParentNode;

import org.jaxen.XPath;

/**
 * Maps values of type T to and from XOM trees. Adapters are registered with the
 * {@link TransportManager} under their adaptable class and their name.
 */
public interface TransportAdapter<T> {

    /**
     * Builds a new document holding o.
     */
    public Document adapt(T o);

    /**
     * Writes o into context and returns the node that received it.
     */
    public ParentNode adapt(ParentNode context, T o);

    public ParentNode adapt(ParentNode context, XPath path, T o) throws TransportConversionException;

    public T unpack(Node data) throws TransportConversionException;

    public T unpack(Node context, XPath path) throws TransportConversionException;

    /**
     * TransportManager keys adapters by this value and by getName(). Of two adapters with the same
     * key, the one loaded later wins.
     */
    public Class<T> getAdaptableClass();

    public String getName();

    /**
     * Returns an adapter bound to context, which may be this one.
     */
    public TransportAdapter<T> setContext(TransportContext context);
}

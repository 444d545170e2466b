/*
 * Base for adapters that write an object into an XML tree and read it back. Whole-document writing
 * creates a root named after the adapter and passes it to the abstract adapt. The XPath variants
 * use Jaxen to find a single node from a context and pass it to adapt or unpack, turning path and
 * cast errors into TransportConversionException. The class also holds the adapted class and name,
 * plus helpers that reduce a Document to its root element.
 */
package de.melvodex.agai.xml.transport;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParentNode;

import org.jaxen.JaxenException;
import org.jaxen.XPath;

public abstract class AbstractTransportAdapter<T> implements TransportAdapter<T> {

    private final Class<T> adaptableClass;
    private final String name;

    public AbstractTransportAdapter(Class<T> clazz, String name) {
        this.adaptableClass = clazz;
        this.name = name;
    }

    public AbstractTransportAdapter(Class<T> clazz) {
        // The default name is the fully qualified class name, such as "java.lang.String", which
        // adapt(T) then uses as the root element name.
        this(clazz, clazz.getName());
    }

    public Document adapt(T o) {
        Element root = new Element(name);
        Document doc = new Document(root);
        adapt(root, o);
        return doc;
    }

    public ParentNode adapt(ParentNode context, XPath path, T o) throws
            TransportConversionException {
        try {
            // When the path matches nothing, Jaxen's selectSingleNode yields null, which reaches
            // adapt as a null context.
            return adapt((ParentNode) path.selectSingleNode(context), o);
        } catch (JaxenException ex) {
            throw new TransportConversionException("Could not traverse path " + path + " from context node " + context, ex);
        } catch (ClassCastException ex) {
            throw new TransportConversionException("Target of path " + path + " is not a ParentNode", ex);
        }
    }

    public abstract ParentNode adapt(ParentNode context, T o);

    public abstract T unpack(Node data) throws TransportConversionException;

    public T unpack(Node context, XPath path) throws TransportConversionException {
        try {
            return unpack((Node) path.selectSingleNode(context));
        } catch (JaxenException ex) {
            throw new TransportConversionException("Could not traverse path " + path + " from context " + context);
        } catch (ClassCastException ex) {
            throw new TransportConversionException("Target of path " + path + " is not a Node", ex);
        }
    }

    public final Class<T> getAdaptableClass() {
        return adaptableClass;
    }

    public final String getName() {
        return name;
    }

    /**
     * By default an adapter needs no context and returns itself; an adapter that looks values up
     * returns a new instance bound to the context.
     */
    public TransportAdapter<T> setContext(TransportContext context) {
        return this;
    }

    /**
     * For a Node, anything other than an Element or Document is reported as a checked conversion
     * error.
     */
    protected Element asElement(Node data) throws TransportConversionException {
        if (data instanceof Element) {
            return (Element) data;
        }
        if (data instanceof Document) {
            return ((Document) data).getRootElement();
        }
        throw new TransportConversionException("Context item " + data + " is neither Element nor Document.");
    }

    /**
     * The ParentNode overload throws the unchecked IllegalArgumentException instead, because it is
     * used from adapt, which declares no checked exception.
     */
    protected Element asElement(ParentNode data) {
        if (data instanceof Element) {
            return (Element) data;
        }
        if (data instanceof Document) {
            return ((Document) data).getRootElement();
        }
        throw new IllegalArgumentException("Data cannot be a ParentNode");
    }
}

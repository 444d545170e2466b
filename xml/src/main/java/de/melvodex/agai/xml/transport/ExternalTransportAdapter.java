/*
 * Resolves an element to an object registered in a TransportContext under the element's name
 * attribute. An instance made without a context fails on unpack. setContext returns a new instance
 * bound to the given context and leaves this one unchanged. Writing is unsupported.
 */
package de.melvodex.agai.xml.transport;

import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParentNode;

public class ExternalTransportAdapter extends AbstractTransportAdapter {

    private final TransportContext context;

    public ExternalTransportAdapter() {
        this(null);
    }

    ExternalTransportAdapter(TransportContext context) {
        super(Object.class, "external");

        this.context = context;
    }

    @Override
    public ParentNode adapt(ParentNode context, Object o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object unpack(Node data) throws TransportConversionException {
        if (context == null) {
            throw new TransportConversionException(
                    "Needs TransportContext for lookup");
        }
        // The cast assumes an Element, so any other node type throws ClassCastException.
        String name = ((Element) data).getAttributeValue("name");
        if (name == null) {
            throw new TransportConversionException(
                    "Name attribute missing");
        }
        Object result = context.get(name);
        // A name bound to null is treated the same as a name that is not bound.
        if (result == null) {
            throw new TransportConversionException("No binding for " + name);
        }
        return result;
    }

    @Override
    public TransportAdapter setContext(TransportContext context) {
        return new ExternalTransportAdapter(context);
    }
}

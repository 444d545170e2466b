/*
 * Loads a class by name: the node's string value is taken as a fully qualified class name and
 * passed to Class.forName, which also initializes the class. Writing is unsupported.
 */
package de.melvodex.agai.xml.transport;

import nu.xom.Node;
import nu.xom.ParentNode;

public class ClassTransportAdapter extends AbstractTransportAdapter<Class> {

    private StringChildTransportAdapter ta = new StringChildTransportAdapter();

    public ClassTransportAdapter() {
        super(Class.class, "Class");
    }

    @Override
    public ParentNode adapt(ParentNode context, Class o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Class unpack(Node data) throws TransportConversionException {
        // The value includes text from nested elements and is not trimmed, so " java.lang.String"
        // fails to load.
        String className = ta.unpack(data);
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new TransportConversionException("Could not load class "
                    + className, ex);
        }
    }
}

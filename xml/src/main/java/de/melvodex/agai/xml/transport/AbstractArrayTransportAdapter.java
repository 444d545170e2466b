package de.melvodex.agai.xml.transport;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.ParentNode;

/**
 * A generic implementation of TransportAdapter for arrays of object. Limitation:
 * the array values can only be found in the context of the ParentNode provided
 * in the unpack method.
 */
public abstract class AbstractArrayTransportAdapter<T> extends AbstractTransportAdapter<T[]> {

    /**
     * At FINEST level, every selected node's XML and every unpacked item are logged, which costs a
     * serialisation per element.
     */
    private static final Logger logger =
            Logger.getLogger(AbstractArrayTransportAdapter.class.getName());
    private final TransportAdapter<T> ta;

    public AbstractArrayTransportAdapter(TransportAdapter<T> ta, Class<T[]> adaptableClass, String name) {
        super(adaptableClass, name);
        this.ta = ta;
    }

    @Override
    public ParentNode adapt(ParentNode context, T[] o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public T[] unpack(Node data) throws TransportConversionException {
        List<Node> n = selectListElements(data);
        if (logger.isLoggable(Level.FINEST)) {
            for (int i = 0, len = n.size(); i < len; i++) {
                logger.log(Level.FINEST, n.get(i).toXML());
            }
        }
        @SuppressWarnings(value = "unchecked")
        T[] result = (T[]) Array.
                newInstance(ta.getAdaptableClass(), n.size());
        // Items are unpacked in selection order. The first failing item aborts the whole array.
        for (int i = 0, len = n.size(); i < len; i++) {
            result[i] = ta.unpack(n.get(i));
            // result[i].toString() runs even when FINEST is disabled, so a null item from ta
            // throws NullPointerException.
            logger.finest(result[i].toString());
        }
        return result;
    }

    /**
     * Select an array of parsed child nodes from context. The distinction to
     * unpack is that this one returns just the array elements to be parsed.
     *
     */
    protected abstract List<Node> selectListElements(Node data)
            throws TransportConversionException;

    /**
     * Copies XOM's Elements into a List in document order.
     */
    protected List<Node> toList(Elements elems) {
        List<Node> result = new ArrayList<Node>(elems.size());
        for (int i = 0; i < elems.size(); i++) {
            result.add(elems.get(i));
        }
        return result;
    }
}

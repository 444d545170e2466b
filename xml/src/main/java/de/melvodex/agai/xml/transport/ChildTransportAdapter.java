/*
 * Stores a value as the text content of an element, with subclasses supplying parsing and
 * formatting of the string. Writing removes every direct Text child and inserts the new text as
 * the first child, leaving child elements in place. Reading joins the direct Text children, or
 * takes the value of an attribute node.
 */
package de.melvodex.agai.xml.transport;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParentNode;
import nu.xom.Text;

public abstract class ChildTransportAdapter<T> extends AbstractTransportAdapter<T> {

    public ChildTransportAdapter(Class<T> clazz, String name) {
        super(clazz, name);
    }

    @Override
    public ParentNode adapt(ParentNode context, T o) {
        Element e = asElement(context);
        // The index advances only when nothing is removed, because a removal shifts the later
        // children down one place.
        for (int i = 0; i < e.getChildCount();) {
            if (e.getChild(i) instanceof Text) {
                e.removeChild(i);
            } else {
                i++;
            }
        }
        e.insertChild(new Text(toString(o)), 0);

        return e;
    }

    @Override
    public T unpack(Node data) throws TransportConversionException {
        // This does not de-attach the node
        if (data instanceof Attribute) {
            return parseFromString(data.getValue());
        }
        Element e = asElement(data);
        StringBuffer sb = new StringBuffer();
        // Text inside nested elements is skipped, so <v>1<x>2</x>3</v> is parsed as "13".
        for (int i = 0, len = e.getChildCount(); i < len; i++) {
            Node c = e.getChild(i);
            if (c instanceof Text) {
                sb.append(((Text) c).getValue());
            }
        }
        return parseFromString(sb.toString());
    }

    protected abstract T parseFromString(String value);

    protected abstract String toString(T value);
}

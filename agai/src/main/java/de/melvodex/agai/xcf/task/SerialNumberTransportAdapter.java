/*
 * Reads and writes an integer serial as a namespaced attribute on an element or on a document's
 * root element. adapt sets the attribute, and unpack finds the nearest element and reads it back,
 * defaulting to 0.
 */
package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xml.transport.AbstractTransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParentNode;

public class SerialNumberTransportAdapter extends AbstractTransportAdapter<Integer>
{

    private static final String NAMESPACE = "http://xcf.sf.net/xcfIP";
    private static final String ATTR_NAME = "serial";
    private static final String PREFIXED_ATTR = "xcfIP:" + ATTR_NAME;

    public SerialNumberTransportAdapter()
    {
        super(Integer.class, ATTR_NAME);
    }

    public nu.xom.ParentNode adapt(nu.xom.ParentNode context, Integer value)
    {
        // A Document is written on its root; any other parent node must be an Element, and the
        // element is returned rather than the context.
        Element parent = null;
        if (context instanceof Document)
        {
            parent = ((Document) context).getRootElement();
        }
        else
        {
            parent = (Element) context;
        }
        // XOM replaces an attribute with the same local name and namespace, so repeated calls keep
        // a single serial.
        parent.addAttribute(new Attribute(PREFIXED_ATTR, NAMESPACE, Integer.toString(value.intValue())));
        return parent;
    }

    @Override
    public Integer unpack(Node data) throws TransportConversionException
    {
        Element container = null;
        if (data instanceof Element)
        {
            container = (Element) data;
        }
        else if (data instanceof Document)
        {
            container = ((Document) data).getRootElement();
        }
        else
        {
            // neither element nor document: use the enclosing element
            ParentNode parent = data.getParent();
            // A detached node of another kind has no element to read from.
            if (parent == null)
            {
                throw new TransportConversionException("Node is no element and has no parent");
            }
            else if (parent instanceof Document)
            {
                container = ((Document) parent).getRootElement();
            }
            else
            {
                container = (Element) parent;
            }
        }
        // A missing or empty attribute reads as 0, so only a detached non-element node throws
        // TransportConversionException; text that is not a number throws NumberFormatException
        // from parseInt.
        int serial = 0;
        String s = container.getAttributeValue(ATTR_NAME, NAMESPACE);
        if (s != null && s.length() > 0)
        {
            serial = Integer.parseInt(s);
        }

        return serial;
    }
}

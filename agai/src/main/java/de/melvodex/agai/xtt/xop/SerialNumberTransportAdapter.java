/*
 * Writes and reads an integer serial number as a namespaced serial attribute on a XOM element.
 * adapt puts the attribute on the document root or on the given element. unpack reads from the
 * node itself, the document root, or the element or root that holds a non-element node, and parses
 * the value.
 */
package de.melvodex.agai.xtt.xop;

import de.melvodex.agai.xml.transport.AbstractTransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParentNode;

public class SerialNumberTransportAdapter extends AbstractTransportAdapter<Integer> {

	private static final String NAMESPACE = "http://xcf.sf.net/xcfIP";
	private static final String ATTR_NAME = "serial";
	private static final String PREFIXED_ATTR = "xcfIP:" + ATTR_NAME;

	public SerialNumberTransportAdapter() {
		super(Integer.class, ATTR_NAME);
	}

	@Override
	public ParentNode adapt(ParentNode context, Integer value) {
		Element parent = null;
		// A XOM ParentNode is either a Document or an Element, so the cast covers the remaining
		// case.
		if (context instanceof Document)
			parent = ((Document) context).getRootElement();
		else
			parent = (Element) context;
		// XOM's addAttribute replaces an attribute with the same local name and namespace, so
		// adapting twice keeps only the latest serial.
		parent.addAttribute(new Attribute(PREFIXED_ATTR, NAMESPACE, Integer.toString(value.intValue())));
		return parent;
	}

	@Override
	public Integer unpack(Node data) throws TransportConversionException {
		Element container = null;
		if (data instanceof Element)
			container = (Element) data;
		else if (data instanceof Document)
			container = ((Document) data).getRootElement();
		else {
			ParentNode parent = data.getParent();
			if (parent == null)
				throw new TransportConversionException("Node is no element and has no parent");
			if (parent instanceof Document)
				container = ((Document) parent).getRootElement();
			else
				container = (Element) parent;
		}
		// A missing or empty attribute yields 0, and serial="42" yields 42. Non-numeric text
		// throws NumberFormatException from parseInt.
		int serial = 0;
		// The lookup uses the local name and namespace URI, so the prefix used in the document
		// does not matter.
		String s = container.getAttributeValue(ATTR_NAME, NAMESPACE);
		if (s != null && s.length()>0)
			serial = Integer.parseInt(s);
		return serial;
	}

}

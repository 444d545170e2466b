/*
 * Writes a string as the only child of an element, removing all existing children first. Reading
 * returns the node's full string value, which includes the text of nested elements.
 */
package de.melvodex.agai.xml.transport;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParentNode;
import nu.xom.Text;

/**
 * Implementation which encodes the string value as child.
 */
public class StringChildTransportAdapter extends AbstractTransportAdapter<String> {

	public StringChildTransportAdapter() {
		super(String.class,"StringChild");
	}

	public ParentNode adapt(ParentNode context, String o) {
		if(context instanceof Document) context = ((Document)context).getRootElement();
		((Element) context).removeChildren();
		context.appendChild(new Text(o));
		return context;
	}

	public String unpack(Node data) throws TransportConversionException {
		return data.getValue();
	}
}

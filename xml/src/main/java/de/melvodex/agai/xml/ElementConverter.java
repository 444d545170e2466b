/*
 * Base for converting an object to and from one element whose name and namespace are fixed at
 * construction; subclasses fill a fresh element and extract an object from one.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

import nu.xom.Element;

public abstract class ElementConverter<T> implements TypeConverter<T, Element> {

    private final String elementName;
    private final String nsURI;

    public ElementConverter(String elementName, String nsURI) {
        this.elementName = elementName;
        this.nsURI = nsURI;
    }

    public T fromTransport(Element data, ValuePolicy<T> vp)
            throws TransportConversionException {
        // The policy is called unconditionally, so callers must pass a non-null one here, unlike
        // StringConverter.
        return vp.check(extract(data));
    }

    public Element toTransport(T data) {
        Element e = new Element(elementName, nsURI);
        fill(e, data);
        return e;
    }

    protected abstract void fill(Element e, T data);

    protected abstract T extract(Element data);
}

/*
 * Writes a string as a named attribute on an element, reusing TextSplice's extraction and
 * attribute assignment; a Document target is replaced by its root element first.
 */
package de.melvodex.agai.xml;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParentNode;

public class AttributeSplice extends TextSplice {
    private final String attrName;

    public AttributeSplice(String attrName) {
        this.attrName = attrName;
    }

    public ParentNode assignTo(ParentNode n, String o) {
        if (n instanceof Document) {
            n = ((Document) n).getRootElement();
        }
        Element e = (Element) n;
        Attribute a = new Attribute(attrName, o);
        // XOM's addAttribute replaces any existing attribute with the same name and namespace.
        e.addAttribute(a);
        return n;
    }
}

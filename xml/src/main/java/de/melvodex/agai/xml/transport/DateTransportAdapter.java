/*
 * Sets up the template-based adapter for Date objects. It passes a TIMESTAMP document with an
 * INSERTED child carrying an empty value attribute, an XPath expression, an attribute splice on
 * INSERTED/value and a millisecond converter.
 */
package de.melvodex.agai.xml.transport;

import de.melvodex.agai.xml.ElementAttrSplice;

import java.util.Date;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

import org.jaxen.JaxenException;
import org.jaxen.xom.XOMXPath;

/**
 * Serializer for date objects to xml. A path is used to find the elements
 */
public class DateTransportAdapter extends
        TemplateTransportAdapter<Date, String> {

    /**
     * Built once in the static block and shared by every instance.
     */
    private static final Document template;
    /**
     * Stays null if the expression fails to compile, because that exception is caught and dropped.
     */
    private static XOMXPath xpath = null;

    static {
        Element root = new Element("TIMESTAMP");
        Element inserted = new Element("INSERTED");
        inserted.addAttribute(new Attribute("value", ""));
        root.appendChild(inserted);
        template = new Document(root);
        try {
            xpath = new XOMXPath("/*/TIMESTAMP/INSERTED");
        } catch (JaxenException ex) {
            // We use a fixed path
        }
    }

    public DateTransportAdapter() throws JaxenException {
        super(template, xpath, new ElementAttrSplice("INSERTED", "value"), new DateConverter(),
                null, null, Date.class);
    }
}

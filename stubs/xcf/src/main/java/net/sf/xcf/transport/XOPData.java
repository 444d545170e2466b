/* Stand-in for XCF, written for this project: an XML document with binary attachments. */
package net.sf.xcf.transport;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nu.xom.Document;

public class XOPData {

    /** Namespace of the root attribute id that the memory gives a stored document. */
    public static final String DBXML_NS = "http://www.sleepycat.com/2002/dbxml";

    private final Document document;
    private final Map<String, byte[]> attachments = new LinkedHashMap<String, byte[]>();

    public XOPData(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * The memory id of the document, or null if it was never stored.
     */
    public String getXcfId() {
        return document.getRootElement().getAttributeValue("id", DBXML_NS);
    }

    public Iterator<String> getUriIterator() {
        return attachments.keySet().iterator();
    }

    public byte[] getAttachment(String uri) {
        return attachments.get(uri);
    }

    public void addAttachment(String uri, byte[] attachment) {
        attachments.put(uri, attachment);
    }
}

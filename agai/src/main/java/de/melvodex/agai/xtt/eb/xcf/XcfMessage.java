/*
 * A bus message that wraps an XOM document, with no sender, a receive time taken at construction
 * and -1 as the send time.
 */
package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.eb.BaseMessage;
import de.melvodex.agai.eb.BusMessage;

import nu.xom.Document;

public class XcfMessage extends BaseMessage<Document> implements BusMessage<Document> {

    XcfMessage(Document data, String category, boolean removal) {
        super(data, null, category, System.currentTimeMillis(), -1, removal);
    }

    XcfMessage(Document data, boolean removal) {
        // The category is the root element's local name, so data must be non-null.
        super(data, null, data.getRootElement().getLocalName(), System.currentTimeMillis(), -1, removal);
    }
    
}

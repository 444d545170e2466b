/* Stand-in for XCF, written for this project: an event that carries a document. */
package net.sf.xcf.event;

import net.sf.xcf.transport.XOPData;

public class XcfEvent {

    protected XOPData data;

    public XOPData getData() {
        return data;
    }
}

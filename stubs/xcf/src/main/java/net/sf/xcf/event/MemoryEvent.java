/* Stand-in for XCF, written for this project: a memory's notification of one document action. */
package net.sf.xcf.event;

import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

public class MemoryEvent extends XcfEvent {

    private String dbxmlId;
    private String name;
    private String memory;
    private MemoryAction type;
    private XPath condition;

    public String getDbxmlId() {
        return dbxmlId;
    }

    public void setDbxmlId(String dbxmlId) {
        this.dbxmlId = dbxmlId;
    }

    /**
     * The qualified name of the document's root element.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name of the memory that sent the event.
     */
    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public MemoryAction getType() {
        return type;
    }

    public void setType(MemoryAction type) {
        this.type = type;
    }

    /**
     * The selector of the listener that the event matched.
     */
    public XPath getCondition() {
        return condition;
    }

    public void setCondition(XPath condition) {
        this.condition = condition;
    }

    public void setData(XOPData data) {
        this.data = data;
    }

    public String getXcfId() {
        return dbxmlId;
    }

    /**
     * Names the document by its root element, as in /sum.
     */
    public XPath getXPath() {
        return new XPath("/" + name);
    }

    @Override
    public String toString() {
        return "MemoryEvent[" + type + " " + dbxmlId + " " + getXPath() + " in " + memory + "]";
    }
}

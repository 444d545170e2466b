/* Stand-in for XCF, written for this project: receives the events of a memory. */
package net.sf.xcf.event;

public interface MemoryEventListener {

    void handleEvent(MemoryEvent event);
}

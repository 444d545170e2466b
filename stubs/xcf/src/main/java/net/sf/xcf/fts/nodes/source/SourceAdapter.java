/*
 * Stand-in for XCF's pipeline framework (fts), written for this project: a named source whose
 * items the pipeline host takes one event at a time.
 */
package net.sf.xcf.fts.nodes.source;

import net.sf.xcf.fts.Event;

public abstract class SourceAdapter<T> {

    private final String name;

    public SourceAdapter(String name) {
        this.name = name;
    }

    /**
     * Blocks until the source has its next item.
     */
    protected abstract T nextItem() throws Exception;

    public Event<T> nextEvent() throws Exception {
        return new Event<T>(nextItem());
    }

    @Override
    public String toString() {
        return name;
    }
}

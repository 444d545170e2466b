/* Stand-in for XCF's pipeline framework (fts), written for this project: a node of a pipeline. */
package net.sf.xcf.fts;

public interface Node<I, O> {

    /**
     * Returns the event to pass on, or null to drop it.
     */
    Event<? extends O> handleEvent(Event<? extends I> input) throws Exception;
}

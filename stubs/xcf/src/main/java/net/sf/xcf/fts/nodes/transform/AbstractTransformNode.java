/*
 * Stand-in for XCF's pipeline framework (fts), written for this project: a node that turns each
 * event's data into the data of the event it passes on.
 */
package net.sf.xcf.fts.nodes.transform;

import net.sf.xcf.fts.Event;
import net.sf.xcf.fts.Node;

public abstract class AbstractTransformNode<I, O> implements Node<I, O> {

    private final String name;

    public AbstractTransformNode() {
        this(null);
    }

    public AbstractTransformNode(String name) {
        this.name = name == null ? getClass().getSimpleName() : name;
    }

    protected abstract O transform(I input) throws Exception;

    public Event<? extends O> handleEvent(Event<? extends I> input) throws Exception {
        return input.createDerived(transform(input.getData()));
    }

    @Override
    public String toString() {
        return name;
    }
}

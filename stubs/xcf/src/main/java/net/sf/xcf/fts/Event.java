/* Stand-in for XCF's pipeline framework (fts), written for this project: an event in a pipeline. */
package net.sf.xcf.fts;

public class Event<T> {

    private final T data;

    public Event(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * An event of the same pipeline run that carries other data.
     */
    public <D> Event<D> createDerived(D data) {
        return new Event<D>(data);
    }
}

/*
 * Stand-in for XCF's pipeline framework (fts), written for this project: a source fed by a
 * listener, which queues each item until the pipeline host takes it.
 */
package net.sf.xcf.fts.nodes.source;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EventListenerSourceAdapter extends SourceAdapter<Object> {

    private final BlockingQueue<Object> items = new LinkedBlockingQueue<Object>();

    public EventListenerSourceAdapter(String name) {
        super(name);
    }

    public void add(Object item) {
        items.add(item);
    }

    @Override
    protected Object nextItem() throws InterruptedException {
        return items.take();
    }
}

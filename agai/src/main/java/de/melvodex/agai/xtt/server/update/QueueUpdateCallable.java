/*
 * An update callable that passes each new value into a BlockingQueue without blocking.
 */
package de.melvodex.agai.xtt.server.update;

import java.util.concurrent.BlockingQueue;

public class QueueUpdateCallable<T> implements ContextCallable<T, Boolean> {

	private final BlockingQueue<T> queue;

	public QueueUpdateCallable(BlockingQueue<T> queue) {
		this.queue = queue;
	}

	public @Override
	Boolean call(T object) {
		// offer returns false when a bounded queue is full, so the update is reported as rejected.
		return queue.offer(object);
	}
}

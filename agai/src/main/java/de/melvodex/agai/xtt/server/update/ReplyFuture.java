/*
 * A Future that is completed by an explicit set call rather than by running code. Callers of get
 * block on a one-count latch until set stores the reply, runs the optional finishedCallable and
 * releases the latch. The done flag stops a second set. Cancellation is not supported, and the
 * spec and creation time describe the request the reply belongs to.
 */
package de.melvodex.agai.xtt.server.update;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * Typical future with updateable dataset.
 * 
 * @param <S>
 *            dataset
 * @param <T>
 *            reply type
 */
public class ReplyFuture<S, T> implements Future<T> {

	private static final Logger logger = Logger.getLogger(ReplyFuture.class.getName());

	/**
	 * The spec is protected so subclasses can replace it; writers and getCurrentSpec lock on this.
	 */
	protected S spec;
	private final long timestamp = System.currentTimeMillis();
	private final CountDownLatch incomplete = new CountDownLatch(1);
	/**
	 * done flips at the start of set but the latch opens at the end, so isDone can report true
	 * shortly before get returns.
	 */
	private final AtomicBoolean done = new AtomicBoolean(false);
	private T reply;
	private final ContextCallable<ReplyFuture<S, T>, ?> finishedCallable;

	public ReplyFuture(S spec, ContextCallable<ReplyFuture<S, T>, ?> finishedCallable) {
		this.spec = spec;
		this.finishedCallable = finishedCallable;
	}

	public ReplyFuture(S spec) {
		this(spec, null);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Cancellation always fails, and isCancelled is correspondingly always false.
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return done.get();
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		// get never throws ExecutionException; a reply set to null comes back as null.
		incomplete.await();
		return reply;
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// await returns false when the timeout elapses before set has run.
		if (incomplete.await(timeout, unit))
			return reply;
		else
			throw new TimeoutException();
	}

	public void set(T reply) {
		// getAndSet lets only the first caller through; any later or concurrent set throws.
		if (done.getAndSet(true))
			throw new IllegalStateException("Already completed");
		this.reply = reply;
		// Exceptions from the completion hook are swallowed, so the latch is still released and
		// waiters do not block forever.
		try {
			if (finishedCallable != null)
				finishedCallable.call(this);
		} catch (Exception ex) {
		}
		// reply is written before countDown, and the latch makes that write visible to threads
		// returning from await.
		incomplete.countDown();
	}

	public boolean matches(T reply) {
		// The base class accepts any reply as matching.
		return true;
	}

	public long getAge() {
		// For example, a future created at 1000 ms and queried at 1250 ms reports an age of 250.
		return System.currentTimeMillis() - timestamp;
	}

	@Override
	public String toString() {
		return "ReplyFuture[" + "spec=" + spec + ", timestamp=" + timestamp + ", reply=" + reply + ']';
	}

	public synchronized S getCurrentSpec() {
		return spec;
	}
}

/*
 * Adds spec updates to an existing Future. All Future methods delegate to the wrapped future,
 * while update passes the new spec to a separate updater callable. The two share nothing in this
 * class, so an accepted update changes the wrapped result only if the updater acts on it.
 */
package de.melvodex.agai.xtt.server.update;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WrapFuture<S, T> implements UpdateableFuture<S, T> {

	private final Future<T> wrapped;
	private final ContextCallable<S, Boolean> updater;

	public WrapFuture(Future<T> wrapped, ContextCallable<S, Boolean> updateCallable) {
		this.wrapped = wrapped;
		this.updater = updateCallable;
	}

	@Override
	public boolean update(S newSpec) throws InterruptedException {
		// Exceptions from the updater reach the caller here, unlike in CallOnUpdateFuture, which
		// turns them into false.
		return updater.call(newSpec);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return wrapped.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return wrapped.isCancelled();
	}

	@Override
	public boolean isDone() {
		return wrapped.isDone();
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		return wrapped.get();
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return wrapped.get(timeout, unit);
	}
}

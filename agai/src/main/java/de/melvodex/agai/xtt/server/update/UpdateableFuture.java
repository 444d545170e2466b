/*
 * A Future whose input spec can be replaced while it is pending; update reports whether the new
 * spec was accepted.
 */
package de.melvodex.agai.xtt.server.update;

import java.util.concurrent.Future;

public interface UpdateableFuture<S, T> extends Future<T> {

	public boolean update(S newSpec) throws InterruptedException;
}

/*
 * A ReplyFuture whose spec can be replaced while it waits for a reply. update hands the new spec
 * to the updater, and stores it as the current spec only if the updater returns true.
 */
package de.melvodex.agai.xtt.server.update;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CallOnUpdateFuture<S, T> extends ReplyFuture<S, T> implements UpdateableFuture<S, T> {

	private static final Logger logger = Logger.getLogger(CallOnUpdateFuture.class.getName());

	private final ContextCallable<S, Boolean> updater;

	public CallOnUpdateFuture(S spec, ContextCallable<S, Boolean> updater) {
		super(spec);
		this.updater = updater;
	}

	@Override
	public boolean update(S newSpec) {
		try {
			// A false result leaves the old spec in place. So does any exception, including the
			// unboxing failure of a null Boolean, and the method returns false in that case too.
			if (updater.call(newSpec))
				synchronized (this) {
					spec = newSpec;
				}
			else
				return false;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Update method returned exception {0}", ex);
			return false;
		}
		return true;
	}
}

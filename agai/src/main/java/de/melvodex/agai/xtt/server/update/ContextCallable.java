/*
 * A one-method callback that maps a context value to a result, used here for spec updaters and
 * completion hooks.
 */
package de.melvodex.agai.xtt.server.update;

public interface ContextCallable<C, T> {
	
	/**
	 * A shared instance that rejects every input by returning false.
	 */
	public static final ContextCallable<?, Boolean> returnFalse = new ContextCallable<Object, Boolean>() {
		public @Override
		Boolean call(Object object) {
			return false;
		}
	};
	
	public T call(C input);
	
}

package de.melvodex.agai.xml.transport;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registry of the transport adapters found as services under
 * META-INF/services/de.melvodex.agai.xml.transport.TransportAdapter. Each adapter is registered
 * under its adaptable class and under its name.
 */
public class TransportManager {

    private static final Logger logger = Logger.getLogger(TransportManager.class.getName());
    private static final Map<Class<?>, TransportAdapter<?>> adaptersByClass =
            new HashMap<Class<?>, TransportAdapter<?>>();
    private static final Map<String, TransportAdapter<?>> adaptersByName =
            new HashMap<String, TransportAdapter<?>>();

    static {
        // This runs once, on first use of the class. ServiceLoader.load uses the thread context
        // class loader of that moment.
        for (TransportAdapter<?> ta : ServiceLoader.load(TransportAdapter.class)) {
            logger.log(Level.FINE, "Registering transport adapter {0} for {1}",
                    new Object[]{ta.getName(), ta.getAdaptableClass()});
            // In ServiceLoader order, a later adapter with the same class or name replaces the
            // earlier one in that map.
            adaptersByClass.put(ta.getAdaptableClass(), ta);
            adaptersByName.put(ta.getName(), ta);
        }
    }

    /**
     * Returns the adapter registered for the given class, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> TransportAdapter<T> lookup(Class<T> clazz) {
        // The cast holds because each entry is keyed by its own getAdaptableClass().
        return (TransportAdapter<T>) adaptersByClass.get(clazz);
    }

    /**
     * Returns the adapter registered under the given name, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> TransportAdapter<T> lookup(String name) {
        // By name nothing ties the adapter to T, so a wrong T fails only later, at a cast in the
        // caller.
        return (TransportAdapter<T>) adaptersByName.get(name);
    }
}

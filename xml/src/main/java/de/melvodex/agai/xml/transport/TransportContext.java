package de.melvodex.agai.xml.transport;

/**
 * Objects bound by name, which adapters such as ExternalTransportAdapter resolve while unpacking.
 */
public interface TransportContext {

    /**
     * Returns the object bound to name, or null if there is none.
     */
    public Object get(String name);
}

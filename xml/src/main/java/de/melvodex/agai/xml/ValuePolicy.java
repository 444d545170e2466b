/*
 * Validates a value, returning it or a normalized form, or throwing TransportConversionException.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

public interface ValuePolicy<T> {

    public T check(T value) throws TransportConversionException;
}

/*
 * Two-way conversion between a value of type T and its transport form O, with a policy checked on
 * reading.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

public interface TypeConverter<T, O> {

    public T fromTransport(O data, ValuePolicy<T> vp) throws TransportConversionException;

    public O toTransport(T object);
}

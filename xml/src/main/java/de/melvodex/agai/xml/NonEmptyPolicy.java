/*
 * Rejects a null value of any type with a TransportConversionException and returns every other
 * value unchanged, empty strings and empty collections included.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

public class NonEmptyPolicy<T> implements ValuePolicy<T> {

 public T check(T value) throws TransportConversionException {
            if (value == null) {
                throw new TransportConversionException("String value empty.");
            }
            return value;
        }
}

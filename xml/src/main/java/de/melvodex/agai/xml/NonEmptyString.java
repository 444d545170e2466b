/*
 * Rejects null or whitespace-only strings and returns the trimmed string, so "  a " comes back as
 * "a".
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

public class NonEmptyString implements ValuePolicy<String> {

    public String check(String value) throws TransportConversionException {
        if (value == null || (value = value.trim()).length() == 0) {
            throw new TransportConversionException("String value empty.");
        }
        return value;
    }
}

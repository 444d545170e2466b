/*
 * Converts an enum constant to its name for transport, and converts a name back to a constant,
 * checked by an optional value policy.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

/**
 * Carries an enum constant as its name.
 */
public class EnumConverter<E extends Enum<E>> implements TypeConverter<E, String> {

    private final Class<E> enumClass;

    public EnumConverter(Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    public E fromTransport(String data, ValuePolicy<E> vp) throws TransportConversionException {
        E value;
        try {
            value = Enum.valueOf(enumClass, data);
        } catch (IllegalArgumentException ex) {
            // Only an exact, case-sensitive name matches; a null name makes Enum.valueOf throw
            // NullPointerException, which is not caught here.
            throw new TransportConversionException("No constant " + data + " in " + enumClass.getName(), ex);
        }
        // With no policy, the constant is returned unchecked.
        if (vp == null) {
            return value;
        }
        return vp.check(value);
    }

    public String toTransport(E object) {
        return object.name();
    }
}

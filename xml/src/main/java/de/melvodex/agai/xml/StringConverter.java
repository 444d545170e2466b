package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

/**
 * Subclasses supply parse. Output is toString of the value unless a subclass writes its own form.
 */
public abstract class StringConverter<T> implements TypeConverter<T, String> {

    public final T fromTransport(String data, ValuePolicy<T> vp) throws
            TransportConversionException {
        if (vp == null) {
            return parse(data);
        }
        // The policy checks the parsed value, not the raw string. A string policy therefore cannot
        // guard parse here.
        return vp.check(parse(data));
    }

    /**
     * A null data value throws NullPointerException.
     */
    public String toTransport(T data) {
        return data.toString();
    }

    protected abstract T parse(String data);
}

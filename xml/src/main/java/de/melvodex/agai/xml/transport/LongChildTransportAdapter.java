/*
 * Stores a Long as decimal element text; surrounding whitespace or a decimal point makes
 * Long.parseLong throw NumberFormatException.
 */
package de.melvodex.agai.xml.transport;

public class LongChildTransportAdapter extends ChildTransportAdapter<Long> {

    public LongChildTransportAdapter() {
        super(Long.class, "Long");
    }

    @Override
    protected Long parseFromString(String value) {
        return Long.parseLong(value);
    }

    @Override
    protected String toString(Long value) {
        return Long.toString(value);
    }
}

/*
 * Stores a Boolean as element text. Parsing ignores case, and any text other than "true" reads as
 * false, so "yes" gives false.
 */
package de.melvodex.agai.xml.transport;

public class BooleanChildTransportAdapter extends ChildTransportAdapter<Boolean> {

    public BooleanChildTransportAdapter() {
        super(Boolean.class, "Boolean");
    }

    @Override
    protected Boolean parseFromString(String value) {
        return Boolean.parseBoolean(value);
    }

    @Override
    protected String toString(Boolean value) {
        return Boolean.toString(value);
    }
}

/*
 * Stores a Double as element text using Double.toString and parseDouble, so NaN and Infinity
 * survive a round trip and 1e3 is written as "1000.0".
 */
package de.melvodex.agai.xml.transport;

public class DoubleChildTransportAdapter extends ChildTransportAdapter<Double> {
    public DoubleChildTransportAdapter() {
        super(Double.class, "Double");
    }

    @Override
    protected Double parseFromString(String value) {
         return Double.parseDouble(value);
    }

    @Override
    protected String toString(Double value) {
        return Double.toString(value);
    }
}

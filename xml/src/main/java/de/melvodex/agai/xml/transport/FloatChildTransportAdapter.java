/*
 * Stores a Float as element text; reading accepts what Float.parseFloat does, such as " 2.5f", and
 * writing uses Float.toString.
 */
package de.melvodex.agai.xml.transport;

public class FloatChildTransportAdapter extends ChildTransportAdapter<Float> {
    public FloatChildTransportAdapter() {
        super(Float.class, "Float");
    }

    @Override
    protected Float parseFromString(String value) {
         return Float.parseFloat(value);
    }

    @Override
    protected String toString(Float value) {
        return Float.toString(value);
    }
}

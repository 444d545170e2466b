/*
 * Parses text into a Double for StringConverter; output uses the inherited toString.
 */
package de.melvodex.agai.xml;

final class DoubleConverter extends StringConverter<Double> {
    @Override
    protected Double parse(String data) {
        return Double.parseDouble(data);
    }

}

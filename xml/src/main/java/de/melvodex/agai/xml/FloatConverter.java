/*
 * Parses text into a Float for StringConverter; output uses the inherited toString.
 */
package de.melvodex.agai.xml;

final class FloatConverter extends StringConverter<Float> {

    protected Float parse(String data) {
        return Float.parseFloat(data);
    }
}

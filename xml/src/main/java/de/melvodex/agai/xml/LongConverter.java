/*
 * Parses decimal text into a Long; non-numeric or out-of-range text throws NumberFormatException.
 */
package de.melvodex.agai.xml;

final class LongConverter extends StringConverter<Long> {

    @Override
    protected Long parse(String data) {
        return Long.parseLong(data);
    }
}

/*
 * Parses decimal text into an Integer; non-numeric or out-of-range text throws
 * NumberFormatException.
 */
package de.melvodex.agai.xml;

final class IntConverter extends StringConverter<Integer> {

    @Override
    protected Integer parse(String data) {
        return Integer.parseInt(data);
    }
}

/*
 * Converts a Date to and from its millisecond count as decimal text; a null input yields the
 * current time.
 */
package de.melvodex.agai.xml.transport;

import de.melvodex.agai.xml.StringConverter;

import java.util.Date;

final class DateConverter extends StringConverter<Date>{

    @Override
    protected Date parse(String data) {
        if (data == null) {
            return new Date();
        }
        return new Date(Long.parseLong(data));
    }

    @Override
    public String toTransport(Date data) {
        return Long.toString(data.getTime());
    }

}

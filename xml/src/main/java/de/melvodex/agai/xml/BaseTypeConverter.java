/*
 * Static helpers that read and write long, int, double and float values as XML text. Reading takes
 * a node's string value through a shared TextSplice, checks it with the non-empty policy when
 * asked, then parses it with the matching converter. Writing formats the number with toString and
 * hands the text to the same splice. The converters and the splice have no fields, so single
 * shared instances serve every call.
 */
package de.melvodex.agai.xml;

import de.melvodex.agai.xml.transport.TransportConversionException;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Node;

public class BaseTypeConverter {

    private static final TextSplice strSplice = new TextSplice();
    private static final LongConverter longConv = new LongConverter();
    private static final IntConverter intConv = new IntConverter();
    private static final DoubleConverter doubleConv = new DoubleConverter();
    private static final FloatConverter floatConv = new FloatConverter();

    private static final ValuePolicy<String> nonEmptyString = new NonEmptyString();

    /**
     * Maps the flag to a policy: true gives the shared NonEmptyString check and false gives null,
     * which TextSplice treats as no check.
     */
    protected static final ValuePolicy<String> nep(boolean nonEmpty) {
        return nonEmpty ? nonEmptyString : null;
    }

    /**
     * With nonEmpty true the text is trimmed before parsing, so " 42 " yields 42; with false the
     * untrimmed text reaches Long.parseLong and throws NumberFormatException, which is unchecked
     * and not wrapped here. The converter itself is given a null policy, so no second check runs.
     */
    public static final long asLong(Node n, boolean nonEmpty) throws TransportConversionException {
        return longConv.
                fromTransport(strSplice.extract(n, nep(nonEmpty)), null).longValue();
    }


    public static final int asInt(Node n, boolean nonEmpty) throws TransportConversionException {
        return intConv.
                fromTransport(strSplice.extract(n, nep(nonEmpty)), null).intValue();
    }


    public static final double asDouble(Node n, boolean nonEmpty) throws TransportConversionException {
        return doubleConv.
                fromTransport(strSplice.extract(n, nep(nonEmpty)), null).doubleValue();
    }

    public static final float asFloat(Node n, boolean nonEmpty) throws TransportConversionException {
        return floatConv.
                fromTransport(strSplice.extract(n, nep(nonEmpty)), null).floatValue();
    }

    /**
     * Attribute overloads replace the attribute's value, so repeated calls keep only the last
     * number.
     */
    public static final void toLong(Attribute n, long data) {
        strSplice.assignTo(n, longConv.toTransport(data));
    }

    public static final void toInt(Attribute n, int data) {
        strSplice.assignTo(n, intConv.toTransport(data));
    }

    public static final void toDouble(Attribute n, double data) {
        strSplice.assignTo(n, doubleConv.toTransport(data));
    }

    public static final void toFloat(Attribute n, float data) {
        strSplice.assignTo(n, floatConv.toTransport(data));
    }

    /**
     * Element overloads append a new Text child through TextSplice, so writing 1 and then 2 to the
     * same element yields the text "12".
     */
    public static final void toLong(Element n, long data) {
        strSplice.assignTo(n, longConv.toTransport(data));
    }

    public static final void toInt(Element n, int data) {
        strSplice.assignTo(n, intConv.toTransport(data));
    }

    public static final void toDouble(Element n, double data) {
        strSplice.assignTo(n, doubleConv.toTransport(data));
    }

    public static final void toFloat(Element n, float data) {
        strSplice.assignTo(n, floatConv.toTransport(data));
    }
}

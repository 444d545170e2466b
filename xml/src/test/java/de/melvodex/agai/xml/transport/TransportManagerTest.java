/*
 * Exercises the adapters that TransportManager finds as services, looking each up by adaptable
 * class or by name, together with the converters they build on. Each test writes or reads a small
 * XOM tree and checks either the round-tripped value or that a TransportConversionException is
 * thrown. The lookups only return adapters if the matching service entries are on the test
 * classpath; otherwise lookup returns null and the calls below fail.
 */
package de.melvodex.agai.xml.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import de.melvodex.agai.xml.BaseTypeConverter;
import de.melvodex.agai.xml.EnumConverter;
import de.melvodex.agai.xml.NonEmptyString;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

import org.junit.Test;

public class TransportManagerTest {

    @Test
    public void dateRoundTripThroughRegisteredAdapter() throws Exception {
        TransportAdapter<Date> ta = TransportManager.lookup(Date.class);
        Date d = new Date(1234567890L);
        Document doc = ta.adapt(d);
        // The test expects the Date's millisecond count, 1234567890, written as text in the value
        // attribute of INSERTED under TIMESTAMP below the root.
        assertEquals("1234567890",
                doc.getRootElement().getFirstChildElement("TIMESTAMP")
                        .getFirstChildElement("INSERTED").getAttributeValue("value"));
        assertEquals(d, ta.unpack(doc));
    }

    @Test
    public void dateMissingFromDocumentIsRefused() {
        try {
            // A document holding only a bare task root has no node for the date, so unpacking must
            // fail rather than return null.
            TransportManager.lookup(Date.class).unpack(new Document(new Element("task")));
            fail();
        } catch (TransportConversionException expected) {
        }
    }

    @Test
    public void childAdapterAndBaseTypeConverterRoundTrip() throws Exception {
        TransportAdapter<Long> ta = TransportManager.lookup("Long");
        Element e = new Element("n");
        e.appendChild(new Element("kept"));
        // Writing twice into the same element and reading back 43 shows the second write replaces
        // the first value.
        ta.adapt(e, 42L);
        ta.adapt(e, 43L);
        assertEquals(Long.valueOf(43), ta.unpack(e));
        // The count of 2 is the kept child plus a single value node, so the second adapt is
        // expected to reuse that node, not add another.
        assertEquals(2, e.getChildCount());

        Element f = new Element("f");
        BaseTypeConverter.toDouble(f, 2.5);
        assertEquals(2.5, BaseTypeConverter.asDouble(f, true), 0);
        Attribute a = new Attribute("count", "");
        BaseTypeConverter.toInt(a, 7);
        assertEquals(7, BaseTypeConverter.asInt(a, false));
        // With the flag set, the padded text " 8 " is still expected to parse as 8.
        assertEquals(8L, BaseTypeConverter.asLong(new Attribute("c", " 8 "), true));
    }

    @Test
    public void nonEmptyStringRefusesBlankValue() throws Exception {
        try {
            // With the same flag, a blank attribute value is refused instead of parsed.
            BaseTypeConverter.asLong(new Attribute("c", "  "), true);
            fail();
        } catch (TransportConversionException expected) {
        }
        assertEquals("x", new NonEmptyString().check(" x "));
    }

    @Test
    public void externalAdapterResolvesNamesInItsContext() throws Exception {
        TransportAdapter<Object> plain = TransportManager.lookup("external");
        Element ref = new Element("ref");
        ref.addAttribute(new Attribute("name", "robot"));
        try {
            // Without a bound context the external adapter has nowhere to resolve the name.
            plain.unpack(ref);
            fail("no context");
        } catch (TransportConversionException expected) {
        }
        SimpleTransportContext ctx = new SimpleTransportContext();
        Object robot = new Object();
        ctx.put("robot", robot);
        TransportAdapter<Object> bound = plain.setContext(ctx);
        assertSame(robot, bound.unpack(ref));

        // XOM replaces an attribute with the same name, so ref now names arm, which the context
        // lacks.
        ref.addAttribute(new Attribute("name", "arm"));
        try {
            bound.unpack(ref);
            fail("unbound name");
        } catch (TransportConversionException expected) {
        }
    }

    @Test
    public void classAdapterLoadsKnownClassAndRefusesUnknown() throws Exception {
        TransportAdapter<Class> ta = TransportManager.lookup(Class.class);
        assertSame(Date.class, ta.unpack(elementWith("java.util.Date")));
        try {
            ta.unpack(elementWith("no.such.Type"));
            fail();
        } catch (TransportConversionException expected) {
        }
    }

    @Test
    public void enumConverterRefusesUnknownName() throws Exception {
        EnumConverter<TimeUnit> conv = new EnumConverter<TimeUnit>(TimeUnit.class);
        assertEquals("SECONDS", conv.toTransport(TimeUnit.SECONDS));
        // Passes null as the value policy.
        assertSame(TimeUnit.SECONDS, conv.fromTransport("SECONDS", null));
        try {
            conv.fromTransport("FORTNIGHTS", null);
            fail();
        } catch (TransportConversionException expected) {
        }
    }

    private static Element elementWith(String text) {
        Element e = new Element("type");
        e.appendChild(text);
        return e;
    }
}

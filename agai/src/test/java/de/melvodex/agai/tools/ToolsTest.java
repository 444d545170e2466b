/*
 * Checks three helpers: the line layout of ArgsFormatter, the round trip of an exception through a
 * task document by ExceptionTransport, and TestTools loading resources by package and file name or
 * by slash path.
 */
package de.melvodex.agai.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.melvodex.agai.TestTools;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.sf.xcf.transport.XOPData;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void argsFormatterWritesSourceMessageParametersAndTrace() {
		LogRecord record = new LogRecord(Level.WARNING, "moved {0}");
		record.setMillis(1000);
		record.setSourceClassName("de.melvodex.agai.Robot");
		record.setSourceMethodName("move");
		record.setParameters(new Object[]{"arm", 3});
		record.setThrown(new IllegalStateException("stuck"));
		String text = new ArgsFormatter().format(record);
		// Expected layout: millis, thread id, simple class name and method, newline, then level
		// and the raw message with {0} left unformatted, each parameter followed by a space, and a
		// newline.
		assertTrue(text, text.startsWith("1000 " + record.getThreadID() + " Robot move\nWARNING moved {0} arm 3 \n"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: stuck"));
	}

	@Test
	public void exceptionTransportKeepsAFrameWithoutSourceFile() {
		IllegalStateException thrown = new IllegalStateException("stuck");
		// A frame with a null file name and line -1 must come back equal to the original.
		thrown.setStackTrace(new StackTraceElement[]{new StackTraceElement("Generated", "run", null, -1)});
		Document doc = new Document(new Element("task"));
		ExceptionTransport.serializeException(doc, thrown);
		Throwable parsed = ExceptionTransport.parseException(new XOPData(doc));
		assertEquals(IllegalStateException.class, parsed.getClass());
		assertEquals("stuck", parsed.getMessage());
		assertEquals(thrown.getStackTrace()[0], parsed.getStackTrace()[0]);
	}

	@Test
	public void testToolsLoadResourcesInOrder() throws Exception {
		// parseResource takes a dotted package and a file name, while the two-argument loadQueue
		// takes slash paths.
		Document doc = TestTools.parseResource("de.melvodex.agai", "sum.xml");
		assertEquals("sum", doc.getRootElement().getLocalName());
		Queue<Document> queue = new ArrayDeque<Document>();
		TestTools.loadQueue(queue, "de/melvodex/agai/sum.xml", "de/melvodex/agai/sum.xml");
		assertEquals(2, queue.size());
		try {
			// sum.xml is queued before missing.xml throws, so the queue holds 3 afterwards:
			// loading stops at the failure but keeps what it had already loaded.
			TestTools.loadQueue("de.melvodex.agai", queue, "sum.xml", "missing.xml");
			fail();
		} catch (RuntimeException expected) {
		}
		assertEquals(3, queue.size());
	}
}

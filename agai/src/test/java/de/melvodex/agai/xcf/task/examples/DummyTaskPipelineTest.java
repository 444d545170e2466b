/*
 * Runs DummyTaskPipeline.run on two memories, one per test. With SumNode, the finished document
 * must be completed, hold the result 55 and still have an xcf id. With a node that throws, the
 * document must end failed and carry the exception, whose message ExceptionTransport reads back.
 */
package de.melvodex.agai.xcf.task.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.melvodex.agai.TestMemoryServer;
import de.melvodex.agai.tools.ExceptionTransport;

import net.sf.xcf.fts.nodes.transform.AbstractTransformNode;
import net.sf.xcf.transport.XOPData;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.BeforeClass;
import org.junit.Test;

public class DummyTaskPipelineTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestMemoryServer.start("Pipeline", "Failing");
	}

	/**
	 * Returns the value attribute of the first STATUS child of the root element.
	 */
	private static String status(Document doc) {
		return doc.getRootElement().getFirstChildElement("STATUS").getAttributeValue("value");
	}

	@Test
	public void pipelineWritesTheSumIntoTheTaskAndCompletesIt() throws Exception {
		Document finished = DummyTaskPipeline.run("Pipeline", new DummyTaskPipeline.SumNode());
		assertEquals("completed", status(finished));
		assertEquals("55", finished.getRootElement().getFirstChildElement("result").getValue());
		assertNotNull(new XOPData(finished).getXcfId());
	}

	@Test
	public void nodeThatThrowsEndsTheTaskFailed() throws Exception {
		Document finished = DummyTaskPipeline.run("Failing", new AbstractTransformNode<Document, Document>() {
			@Override
			protected Document transform(Document input) {
				throw new ArithmeticException("overflow");
			}
		});
		assertEquals("failed", status(finished));
		assertEquals("overflow", ExceptionTransport.parseException(new XOPData(finished)).getMessage());
	}
}

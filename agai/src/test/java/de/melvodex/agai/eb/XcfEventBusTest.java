/*
 * Tests the memory-backed event bus from BusFactory against an in-process memory server, started
 * once for the class and hosting only the memory Events. It checks delivery between two bus
 * instances of one memory, removal messages for documents changed directly in the memory, silence
 * after close, and a BusException for a memory the server does not host.
 */
package de.melvodex.agai.eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.melvodex.agai.TestMemoryServer;
import de.melvodex.agai.xtt.eb.xcf.XcfEventBus;
import de.melvodex.agai.xtt.eb.xcf.XcfMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.XOPData;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.BeforeClass;
import org.junit.Test;

public class XcfEventBusTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestMemoryServer.start("Events");
	}

	@Test
	public void listenerReceivesWhatAnotherBusOfTheMemorySends() throws Exception {
		EventBus<Document, ? extends BusMessage<Document>> receiver = BusFactory.createBus("Events", "news", Document.class);
		// BusFactory's return type is a plain EventBus, so the cast to XcfEventBus is needed to
		// set a typed listener.
		assertTrue(receiver instanceof XcfEventBus);
		final BlockingQueue<BusMessage<Document>> received = new LinkedBlockingQueue<BusMessage<Document>>();
		((XcfEventBus) receiver).setListener(new BusListener<Document, XcfMessage>() {
			public void handle(XcfMessage msg) {
				received.add(msg);
			}
		});
		// A second bus instance sends, so the message reaches the receiver through the memory.
		EventBus<Document, ? extends BusMessage<Document>> sender = BusFactory.createBus("Events", "news", Document.class);
		sender.send(new Document(new Element("headline")));
		BusMessage<Document> msg = received.poll(10, TimeUnit.SECONDS);
		// The category name is the root element's local name of the sent document.
		assertEquals("headline", msg.getCategoryName());
		assertFalse(msg.isRemoval());

		ActiveMemory memory = XcfManager.createXcfManager().createActiveMemory("Events");
		// Inserting and then removing one document yields two messages in order: the insert, which
		// is not a removal, then the removal. Both carry the root name obituary.
		memory.remove(memory.insert(new XOPData(new Document(new Element("obituary")))));
		assertFalse(received.poll(10, TimeUnit.SECONDS).isRemoval());
		msg = received.poll(10, TimeUnit.SECONDS);
		assertEquals("obituary", msg.getCategoryName());
		assertTrue(msg.isRemoval());
	}

	@Test
	public void closedBusReceivesNoMoreEvents() throws Exception {
		EventBus<Document, ? extends BusMessage<Document>> receiver = BusFactory.createBus("Events", "closed", Document.class);
		final BlockingQueue<BusMessage<Document>> received = new LinkedBlockingQueue<BusMessage<Document>>();
		((XcfEventBus) receiver).setListener(new BusListener<Document, XcfMessage>() {
			public void handle(XcfMessage msg) {
				received.add(msg);
			}
		});
		receiver.close();
		BusFactory.createBus("Events", "closed", Document.class).send(new Document(new Element("late")));
		// After close, a one-second poll must return null: nothing may reach the listener.
		assertNull(received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void memoryTheServerDoesNotHostEndsInBusException() {
		try {
			// Elsewhere is not among the memories given to TestMemoryServer.start.
			BusFactory.createBus("Elsewhere", "news", Document.class);
			fail();
		} catch (BusException expected) {
		}
	}
}

/*
 * Tests the timeouts of MemoryTaskCleaner. The timeout file sets a default of 1000 and 60000 for
 * type /slow. A task left initiated past its timeout must get an abort written into the memory
 * with origin Handler, and a task completed in time must get none. TimeoutConfig is checked for
 * its built-in default and for lookups by type after loading the file.
 */
package de.melvodex.agai.xcf.task.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.melvodex.agai.TestMemoryServer;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.XcfManager;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventAdapter;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

import nu.xom.Builder;
import nu.xom.Element;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MemoryTaskCleanerTest {

	@ClassRule
	public static final TemporaryFolder folder = new TemporaryFolder();

	private static File timeouts() throws Exception {
		// The file lives in the class-wide temporary folder, which JUnit deletes after the class.
		File f = folder.newFile();
		Files.write(f.toPath(), ("<timeouts><default value=\"1000\"/>"
				+ "<timeout type=\"/slow\" value=\"60000\"/></timeouts>").getBytes("UTF-8"));
		return f;
	}

	private static XOPData task(String xml) throws Exception {
		return new XOPData(new Builder().build(new StringReader(xml)));
	}

	@Test
	public void taskNobodyAnswersIsAbortedAfterItsTimeout() throws Exception {
		TestMemoryServer.start("Cleaned");
		final MemoryTaskCleaner cleaner = new MemoryTaskCleaner(XcfManager.createXcfManager().createActiveMemory("Cleaned"));
		cleaner.configure(timeouts());
		// cleanMemory runs on its own daemon thread, so it cannot keep the JVM alive after the
		// tests.
		Thread cleaning = new Thread() {
			@Override
			public void run() {
				cleaner.cleanMemory();
			}
		};
		cleaning.setDaemon(true);
		cleaning.start();

		ActiveMemory memory = XcfManager.createXcfManager().createActiveMemory("Cleaned");
		final BlockingQueue<MemoryEvent> aborts = new LinkedBlockingQueue<MemoryEvent>();
		// This second memory client only hears documents whose STATUS value is abort, so the queue
		// holds only the cleaner's aborts.
		memory.addListener(new MemoryEventAdapter(new XPath("/*/STATUS[@value=\"abort\"]")) {
			public void handleEvent(MemoryEvent event) {
				aborts.add(event);
			}
		});
		String unanswered = memory.insert(task("<sum><STATUS value=\"initiated\" origin=\"Submitter\"/></sum>")).getXcfId();
		XOPData finished = memory.insert(task("<sum><STATUS value=\"initiated\" origin=\"Submitter\"/></sum>"));
		((Element) finished.getDocument().query("/sum/STATUS").get(0)).getAttribute("value").setValue("completed");
		memory.replace(finished);

		// The 1000 default must run out within this 10-second poll, since /sum has no entry of its
		// own.
		MemoryEvent abort = aborts.poll(10, TimeUnit.SECONDS);
		assertEquals(unanswered, abort.getXcfId());
		Element status = abort.getData().getDocument().getRootElement().getFirstChildElement("STATUS");
		assertEquals("Handler", status.getAttributeValue("origin"));
		// One more second with no abort shows the completed task was left alone.
		assertNull("task that ended in time", aborts.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void timeoutsComeFromTheTaskTypeOrTheDefault() throws Exception {
		TimeoutConfig config = new TimeoutConfig();
		// Before loadConfig, any type gets DEFAULT_TIMEOUT; after it, /sum falls back to the
		// file's default and /slow gets its own value.
		assertEquals(TimeoutConfig.DEFAULT_TIMEOUT, config.valueFor("/sum"));
		config.loadConfig(timeouts());
		assertEquals(1000, config.valueFor("/sum"));
		assertEquals(60000, config.valueFor("/slow"));
	}
}

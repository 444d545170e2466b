/*
 * Runs the example task server and client in this JVM against the memory ShortTerm. The client's
 * combined stdout and stderr must show the sum 55, an initiated state, and a task that was
 * cancelled and aborted by the handler. A client pointed at an unhosted memory must fail with
 * NameNotFoundException.
 */
package de.melvodex.agai.xcf.task.examples;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.melvodex.agai.TestMemoryServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.sf.xcf.naming.NameNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class DummyProgramsTest {

	@BeforeClass
	public static void startServers() throws Exception {
		TestMemoryServer.start("ShortTerm");
		DummyTaskServer.main(new String[]{"ShortTerm"});
	}

	@Test
	public void clientPrintsTheSumAndTheCancelledTask() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		// Both streams go into one buffer and are restored in finally, even when the client
		// throws.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(out, true));
		try {
			DummyTaskClient.main(new String[]{"ShortTerm"});
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("<result>55</result>"));
		assertTrue(printed, printed.contains("\ninitiated\n"));
		assertTrue(printed, printed.contains("Cancelled: true"));
		// (?s) lets .* match across newlines, so the aborted document may sit anywhere in the
		// output.
		assertTrue(printed, printed.matches("(?s).*<STATUS value=\"aborted\" origin=\"Handler\" /><number>500</number></sum>.*"));
	}

	@Test
	public void clientOnAMemoryTheServerDoesNotHostFails() throws Exception {
		try {
			DummyTaskClient.main(new String[]{"LongTerm"});
			fail();
		} catch (NameNotFoundException expected) {
		}
	}
}

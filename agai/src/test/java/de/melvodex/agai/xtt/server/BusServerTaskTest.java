/*
 * Checks the guards of BusServerTask, the transitions it refuses and whose exception it throws.
 * Each task is built straight from a DefaultTaskMessage in a chosen state and with a chosen
 * serial, on a server bus named transitions. Tasks in a final state refuse reject, accept and
 * complete, and refuse a memory update with a newer serial, while an update with an older serial
 * is ignored. Answers to client requests (aborted, abort_failed, update_rejected) need the
 * matching request to be pending, and accept on a task in state abort throws TaskAbortException.
 */
package de.melvodex.agai.xtt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.melvodex.agai.xtt.StateChangeFailedException;
import de.melvodex.agai.xtt.TaskAbortException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskBusFactory;
import de.melvodex.agai.xtt.eb.xcf.DefaultTaskMessage;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The transitions a server task refuses before anything is sent.
 */
public class BusServerTaskTest {

	private static TaskBus<Document> bus;

	@BeforeClass
	public static void createBus() throws Exception {
		// Set before the bus is created, so that the name transitions maps to the channel
		// /transitions.
		System.setProperty("eb.rsb.transitions.channel", "/transitions");
		bus = TaskBusFactory.createServerBus("transitions", Document.class);
	}

	private static BusServerTask<Document> task(TaskState state, int serial) {
		return new BusServerTask<Document>(bus, message(state, serial));
	}

	/**
	 * Every message has the id "id" and origin Submitter; between the tests only the state and the
	 * serial change.
	 */
	private static DefaultTaskMessage<Document> message(TaskState state, int serial) {
		return new DefaultTaskMessage<Document>(new Document(new Element("t")), null, "t", false, "id",
				TaskOrigin.Submitter, serial, state);
	}

	@Test
	public void terminalTaskRefusesNewStates() throws Exception {
		// A completed task with serial 2 serves as the reference for the serial checks below.
		BusServerTask<Document> done = task(TaskState.completed, 2);
		try {
			done.reject();
			fail();
		} catch (StateChangeFailedException expected) {
		}
		try {
			done.accept();
			fail();
		} catch (StateChangeFailedException expected) {
		}
		try {
			task(TaskState.aborted, 2).complete();
			fail();
		} catch (StateChangeFailedException expected) {
		}
		try {
			task(TaskState.rejected, 2).complete();
			fail();
		} catch (StateChangeFailedException expected) {
		}
		try {
			// Serial 3 is newer than the task's serial 2, so this update would change a completed
			// task and is refused.
			done.updateFromMemory(message(TaskState.initiated, 3));
			fail();
		} catch (StateChangeFailedException expected) {
		}
		// Serial 1 is older than 2, so the update is dropped without an exception and the state
		// stays completed.
		done.updateFromMemory(message(TaskState.initiated, 1));
		assertEquals("outdated serial ignored", TaskState.completed, done.getState());
	}

	@Test
	public void clientRequestsMustBePendingToBeAnswered() throws Exception {
		// An accepted task has neither an abort nor an update request pending, so each of the
		// answers below is refused.
		BusServerTask<Document> running = task(TaskState.accepted, 1);
		try {
			running.aborted();
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			running.abort_failed();
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			running.update_rejected();
			fail();
		} catch (IllegalStateException expected) {
		}
		// Unlike the three calls above, accept_update fails with StateChangeFailedException rather
		// than IllegalStateException.
		try {
			running.accept_update();
			fail();
		} catch (StateChangeFailedException expected) {
		}
		try {
			// Accepting a task that the client has asked to abort throws TaskAbortException, not a
			// state-change failure.
			task(TaskState.abort, 1).accept();
			fail();
		} catch (TaskAbortException expected) {
		}
	}
}

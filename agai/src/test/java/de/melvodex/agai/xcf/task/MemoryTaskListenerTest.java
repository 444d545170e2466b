/*
 * Tests two memory listeners that turn task documents into TaskEvents, against a server hosting
 * Observed and Followed. MemoryTaskObserver must report every state a task document takes.
 * MemoryTaskCleaner must report abort_failed between abort and completed when a task is completed
 * while its abort is pending. Each test collects events through one TaskRequestListener into a
 * queue.
 */
package de.melvodex.agai.xcf.task;

import static org.junit.Assert.assertEquals;

import de.melvodex.agai.TestMemoryServer;
import de.melvodex.agai.xcf.task.cleaner.MemoryTaskCleaner;
import de.melvodex.agai.xtt.TaskState;

import java.io.StringReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.XOPData;

import nu.xom.Builder;

import org.junit.BeforeClass;
import org.junit.Test;

public class MemoryTaskListenerTest {

	/**
	 * JUnit 4 creates a new instance for each test method, so every test starts with an empty
	 * queue.
	 */
	private final BlockingQueue<TaskEvent> events = new LinkedBlockingQueue<TaskEvent>();
	private final TaskRequestListener collector = new TaskRequestListener() {
		public void stateChanged(TaskEvent evt) {
			events.add(evt);
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		TestMemoryServer.start("Observed", "Followed");
	}

	private static XOPData withState(XOPData task, String state) throws Exception {
		// With no task, the document is new; with one, it carries the task's xcf id as dbxml:id,
		// so replace changes that document. Example: <sum dbxml:id="…"><STATUS value="completed"
		// origin="Submitter"/></sum>.
		String id = task == null ? "" : " xmlns:dbxml=\"" + XOPData.DBXML_NS + "\" dbxml:id=\"" + task.getXcfId() + "\"";
		return new XOPData(new Builder().build(new StringReader(
				"<sum" + id + "><STATUS value=\"" + state + "\" origin=\"Submitter\"/></sum>")));
	}

	private TaskState next() throws InterruptedException {
		// After 10 seconds without an event, poll returns null and getState throws
		// NullPointerException, so the test fails instead of hanging.
		return events.poll(10, TimeUnit.SECONDS).getState();
	}

	@Test
	public void observerReportsEveryTaskDocument() throws Exception {
		ActiveMemory memory = XcfManager.createXcfManager().createActiveMemory("Observed");
		MemoryTaskObserver observer = new MemoryTaskObserver();
		observer.addListener(collector);
		memory.addListener(observer);
		XOPData task = memory.insert(withState(null, "initiated"));
		// Both writes happen before the first poll; the events wait in the queue in order.
		memory.replace(withState(task, "completed"));
		TaskEvent first = events.poll(10, TimeUnit.SECONDS);
		assertEquals(TaskState.initiated, first.getState());
		assertEquals(task.getXcfId(), first.getTask().getId());
		assertEquals(TaskState.completed, next());
	}

	@Test
	public void completionDuringAbortIsReportedAsAbortFailedFirst() throws Exception {
		ActiveMemory memory = XcfManager.createXcfManager().createActiveMemory("Followed");
		new MemoryTaskCleaner(memory).addListener(collector);
		XOPData task = memory.insert(withState(null, "initiated"));
		memory.replace(withState(task, "abort"));
		memory.replace(withState(task, "completed"));
		assertEquals(TaskState.initiated, next());
		assertEquals(TaskState.abort, next());
		// abort_failed is reported although no document written here had that state.
		assertEquals(TaskState.abort_failed, next());
		assertEquals(TaskState.completed, next());
	}
}

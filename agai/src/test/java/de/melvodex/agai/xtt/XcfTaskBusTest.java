/*
 * Runs tasks end to end over XCF task buses on the ShortTerm memory server, which is started once
 * for the whole class. The shared client submits documents that JobServer.job builds, and the
 * JobServer on the job bus answers them. The tests check three outcomes: a completed answer, a
 * cancel that reaches a sleeping job, and a failure whose exception chain travels back inside the
 * result document. The last test skips the submission service and drives a client bus by hand, so
 * it can see the handler's own answers to abort and update requests. The server and client are
 * static and shared, so every test relies on startServer having run first.
 */
package de.melvodex.agai.xtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.melvodex.agai.TestMemoryServer;
import de.melvodex.agai.eb.BusListener;
import de.melvodex.agai.tools.ExceptionTransport;
import de.melvodex.agai.xml.transport.TransportManager;
import de.melvodex.agai.xtt.client.CancellableTask;
import de.melvodex.agai.xtt.client.TaskSubmissionService;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskBusFactory;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;
import de.melvodex.agai.xtt.server.ServerTask;
import de.melvodex.agai.xtt.server.TaskHandler;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.xcf.transport.XOPData;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tasks over the XCF task buses of TaskBusFactory, through the stand-in memory server.
 */
public class XcfTaskBusTest {

	private static JobServer server;
	private static TaskSubmissionService<Document> client;

	/**
	 * Runs once for the class: the server bus and the client bus use the same memory name and the
	 * same task name, job, so tasks the client submits reach this server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestMemoryServer.start("ShortTerm");
		server = new JobServer(TaskBusFactory.createServerBus("ShortTerm", "job", Document.class));
		client = new TaskSubmissionService<Document>(
				TaskBusFactory.createClientBus("ShortTerm", "job", Document.class));
	}

	@Test
	public void submittedTaskCompletesWithTheServersChange() throws Exception {
		// The job name selects what the server does: answer, sleep or fail in these tests.
		CancellableTask<Document> task = client.submit(JobServer.job("answer"));
		Document result = task.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.completed, task.getState());
		assertEquals("42", result.getRootElement().getFirstChildElement("answer").getValue());
		// One result document carries both the answer element and the final task state, which the
		// transport registered for TaskState unpacks.
		assertEquals(TaskState.completed, TransportManager.lookup(TaskState.class).unpack(result));
	}

	@Test
	public void cancelledLongTaskEndsAborted() throws Exception {
		CancellableTask<Document> task = client.submit(JobServer.job("sleep"));
		// Waits until the server reports that it is sleeping, so the cancel meets a running job
		// rather than one that has not started.
		assertTrue(server.sleeping.await(10, TimeUnit.SECONDS));
		assertTrue(task.cancel(true));
		// The test expects get to return after the cancel, not to throw, and only then checks
		// isCancelled.
		task.get(10, TimeUnit.SECONDS);
		assertTrue(task.isCancelled());
		// A second cancel on a task that has already ended is expected to report false.
		assertTrue(!task.cancel(true));
	}

	@Test
	public void throwingCallableEndsFailedWithTheException() throws Exception {
		CancellableTask<Document> task = client.submit(JobServer.job("fail"));
		Document result = task.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.failed, task.getState());
		// The failure travels inside the result document: ExceptionTransport rebuilds both the
		// IllegalStateException and its IOException cause, each with its message.
		Throwable t = ExceptionTransport.parseException(new XOPData(result));
		assertEquals(IllegalStateException.class, t.getClass());
		assertEquals("no answer", t.getMessage());
		assertEquals(IOException.class, t.getCause().getClass());
		assertEquals("disk gone", t.getCause().getMessage());
	}

	@Test
	public void handlerAnswersAbortItCannotInterruptAndUpdateItCannotTake() throws Exception {
		// Only constructed; the test expects this handler to answer on the stubborn bus from then
		// on.
		new StubbornHandler(TaskBusFactory.createServerBus("ShortTerm", "stubborn", Document.class));
		TaskBus<Document> bus = TaskBusFactory.createClientBus("ShortTerm", "stubborn", Document.class);
		// Notifications arrive on the listener's thread, so they are queued here and the test
		// waits on them with a bound of ten seconds.
		final BlockingQueue<TaskChangeNotification<Document>> received =
				new LinkedBlockingQueue<TaskChangeNotification<Document>>();
		bus.setListener(new BusListener<Document, TaskChangeNotification<Document>>() {
			public void handle(TaskChangeNotification<Document> msg) {
				received.add(msg);
			}
		});
		TaskChangeNotification<Document> sent = bus.send(new Document(new Element("stubborn")));
		// The abort is derived from the notification that send returned, so it refers to the same
		// task.
		bus.update(bus.createDerived(sent, TaskState.abort));
		TaskChangeNotification<Document> answer = received.poll(10, TimeUnit.SECONDS);
		assertEquals(TaskState.abort_failed, answer.getState());
		assertEquals(TaskOrigin.Handler, answer.getOrigin());
		// This update is derived from the handler's answer, the latest notification the client has
		// for the task, not from the first one sent.
		bus.update(bus.createDerived(answer, TaskState.update));
		assertEquals(TaskState.update_rejected, received.poll(10, TimeUnit.SECONDS).getState());
	}

	/**
	 * Never runs its tasks, cannot interrupt them and takes no updates.
	 */
	static class StubbornHandler extends TaskHandler<ServerTask<Document>, Document> {

		StubbornHandler(TaskBus bus) throws IOException {
			super(bus);
		}

		@Override
		protected ServerTask<Document> initTask(TaskChangeNotification<Document> ev) {
			// Wraps the incoming notification in a ServerTask on this bus and returns what addTask
			// gives back.
			return addTask(new ServerTask<Document>(bus, ev));
		}

		/**
		 * Does nothing, so nothing completes the task, and the abort and the update in the test
		 * meet a task that is still open.
		 */
		@Override
		protected void runTask(ServerTask<Document> tc) {
		}

		/**
		 * Returning false is what the test above expects to turn into an abort_failed answer with
		 * origin Handler.
		 */
		@Override
		protected boolean interruptTask(ServerTask<Document> tc) {
			return false;
		}

		@Override
		protected void updateTask(ServerTask<Document> tc) {
		}
	}
}

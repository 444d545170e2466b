/*
 * Runs client and server task buses from TaskBusFactory in one process. It covers a document job
 * completing with the server's change, a sleeping job cancelled into aborted, a protobuf
 * StringValue spec that arrives and returns as sent, and bus creation failing without a channel or
 * with a value class that is neither Document nor protobuf. Each test sets eb.rsb.<name>.channel
 * before creating its buses and uses a name of its own.
 */
package de.melvodex.agai.xtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.StringValue;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.client.CancellableTask;
import de.melvodex.agai.xtt.client.TaskSubmissionService;
import de.melvodex.agai.xtt.eb.TaskBusFactory;
import de.melvodex.agai.xtt.server.CallableTaskServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nu.xom.Document;

import org.junit.Test;

/**
 * Tasks over the RSB task buses of TaskBusFactory, chosen per bus name by system property.
 */
public class RSBTaskBusTest {

	@Test
	public void documentTaskCompletesWithTheServersChange() throws Exception {
		// The property is set before either bus of the name rsbjob is created.
		System.setProperty("eb.rsb.rsbjob.channel", "/rsbjob");
		new JobServer(TaskBusFactory.createServerBus("rsbjob", Document.class));
		TaskSubmissionService<Document> client = new TaskSubmissionService<Document>(
				TaskBusFactory.createClientBus("rsbjob", Document.class));
		CancellableTask<Document> task = client.submit(JobServer.job("answer"));
		// get waits up to 10 seconds for a terminal state and returns the final spec, so the
		// answer element appended by JobServer must have come back to the client.
		Document result = task.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.completed, task.getState());
		assertEquals("42", result.getRootElement().getFirstChildElement("answer").getValue());
	}

	@Test
	public void cancelledDocumentTaskEndsAborted() throws Exception {
		// This channel has no leading slash, unlike the other tests' channels.
		System.setProperty("eb.rsb.rsbsleep.channel", "robot/sleep");
		JobServer server = new JobServer(TaskBusFactory.createServerBus("rsbsleep", Document.class));
		TaskSubmissionService<Document> client = new TaskSubmissionService<Document>(
				TaskBusFactory.createClientBus("rsbsleep", Document.class));
		CancellableTask<Document> task = client.submit(JobServer.job("sleep"));
		// Waits until the job is running, so the abort reaches a task in progress.
		assertTrue(server.sleeping.await(10, TimeUnit.SECONDS));
		// cancel returns true once the abort is sent; the task only becomes aborted when the
		// handler answers, which get waits for.
		assertTrue(task.cancel(true));
		task.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.aborted, task.getState());
	}

	@Test
	public void protobufTaskReachesTheServerAsSent() throws Exception {
		System.setProperty("eb.rsb.greeting.channel", "/greeting");
		final BlockingQueue<StringValue> received = new LinkedBlockingQueue<StringValue>();
		new CallableTaskServer<StringValue>(TaskBusFactory.createServerBus("greeting", StringValue.class)) {
			@Override
			public Callable<StringValue> createCallable(final CallableServerTask<StringValue> task) {
				return new Callable<StringValue>() {
					public StringValue call() {
						received.add(task.getSpec());
						// The Callable returns null, yet the client still gets back hello as its
						// spec.
						return null;
					}
				};
			}
		};
		TaskSubmissionService<StringValue> client = new TaskSubmissionService<StringValue>(
				TaskBusFactory.createClientBus("greeting", StringValue.class));
		CancellableTask<StringValue> task = client.submit(StringValue.of("hello"));
		assertEquals("hello", task.get(10, TimeUnit.SECONDS).getValue());
		assertEquals(TaskState.completed, task.getState());
		assertEquals(StringValue.of("hello"), received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void rsbBusNeedsAScopeAndADocumentOrProtobufValue() throws Exception {
		// Only a selector is set for unscoped, with no channel, so creating its bus must fail.
		System.setProperty("eb.rsb.unscoped.selector", "unscoped");
		try {
			TaskBusFactory.createClientBus("unscoped", Document.class);
			fail("no scope");
		} catch (BusException expected) {
		}
		System.setProperty("eb.rsb.plain.channel", "/plain");
		try {
			// String is neither a Document nor a protobuf class, so creating the bus must fail.
			TaskBusFactory.createClientBus("plain", String.class);
			fail("no protobuf class");
		} catch (BusException expected) {
		}
	}
}

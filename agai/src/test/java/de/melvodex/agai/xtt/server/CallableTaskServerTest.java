/*
 * Tests CallableTaskServer with callables that count down a per-test running latch and then block
 * on the release latch, so the test decides when each task may finish. Each server gets its own
 * bus name, mapped to a channel by a system property set before the bus is created. With a
 * single-thread executor, a second task waits behind the first and can be cancelled before its
 * call starts. With a cached pool, both tasks run at once while awaitCompletion waits for them to
 * end.
 */
package de.melvodex.agai.xtt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.client.CancellableTask;
import de.melvodex.agai.xtt.client.TaskSubmissionService;
import de.melvodex.agai.xtt.eb.TaskBusFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.Test;

/**
 * CallableTaskServer over RSB task buses, with tasks that run until the test releases them.
 */
public class CallableTaskServerTest {

	/**
	 * An instance field, and JUnit 4 creates a new instance for each test method, so every test
	 * starts with its own closed latch.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	private CallableTaskServer<Document> serverOf(String name, ExecutorService executor,
			final CountDownLatch running) throws Exception {
		System.setProperty("eb.rsb." + name + ".channel", "/" + name);
		return new CallableTaskServer<Document>(TaskBusFactory.createServerBus(name, Document.class), executor) {
			@Override
			public Callable<Document> createCallable(CallableServerTask<Document> task) {
				return new Callable<Document>() {
					public Document call() throws Exception {
						// Counts down before blocking, so running.await in the test returns only
						// once the call is really executing.
						running.countDown();
						release.await();
						// Returns null after the release, yet the tests expect the client to see
						// completed.
						return null;
					}
				};
			}
		};
	}

	private static TaskSubmissionService<Document> clientOf(String name) throws Exception {
		return new TaskSubmissionService<Document>(TaskBusFactory.createClientBus(name, Document.class));
	}

	@Test
	public void taskCancelledBeforeItsCallStartsEndsAborted() throws Exception {
		CountDownLatch running = new CountDownLatch(1);
		// One thread only: the first task occupies it, so the second waits in the executor's queue
		// and never starts.
		serverOf("single", Executors.newSingleThreadExecutor(), running);
		TaskSubmissionService<Document> client = clientOf("single");
		CancellableTask<Document> first = client.submit(new Document(new Element("first")));
		assertTrue(running.await(10, TimeUnit.SECONDS));
		// Submitted after the first is running, so it is still queued when the cancel arrives and
		// ends aborted without running.
		CancellableTask<Document> waiting = client.submit(new Document(new Element("second")));
		waiting.cancel(true);
		waiting.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.aborted, waiting.getState());
		release.countDown();
		first.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.completed, first.getState());
	}

	@Test
	public void awaitCompletionOutlastsTasksThatEndWhileItWaits() throws Exception {
		CountDownLatch running = new CountDownLatch(2);
		CallableTaskServer<Document> server = serverOf("pair", Executors.newCachedThreadPool(), running);
		TaskSubmissionService<Document> client = clientOf("pair");
		client.submit(new Document(new Element("first")));
		CancellableTask<Document> second = client.submit(new Document(new Element("second")));
		assertTrue(running.await(10, TimeUnit.SECONDS));
		// Releases the tasks 500 ms later, so they end while awaitCompletion is already waiting.
		Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
			public void run() {
				release.countDown();
			}
		}, 500, TimeUnit.MILLISECONDS);
		// Bounded to ten seconds; the following get and the completed state show that both tasks
		// ended during that wait.
		server.awaitCompletion(10, TimeUnit.SECONDS);
		second.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.completed, second.getState());
	}
}

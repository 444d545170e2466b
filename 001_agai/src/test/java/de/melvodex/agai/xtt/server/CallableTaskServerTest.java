package de.melvodex.agai.xtt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.client.CancellableTask;
import de.melvodex.agai.xtt.client.TaskSubmissionService;
import de.melvodex.agai.xtt.eb.TaskBusFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.Test;

/**
 * CallableTaskServer over RSB task buses, with a task that waits in the executor's queue.
 */
public class CallableTaskServerTest {

	@Test
	public void taskCancelledBeforeItsCallStartsEndsAborted() throws Exception {
		System.setProperty("eb.rsb.single.channel", "/single");
		final CountDownLatch running = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		new CallableTaskServer<Document>(TaskBusFactory.createServerBus("single", Document.class),
				Executors.newSingleThreadExecutor()) {
			@Override
			public Callable<Document> createCallable(CallableServerTask<Document> task) {
				return new Callable<Document>() {
					public Document call() throws Exception {
						running.countDown();
						release.await();
						return null;
					}
				};
			}
		};
		TaskSubmissionService<Document> client = new TaskSubmissionService<Document>(
				TaskBusFactory.createClientBus("single", Document.class));
		CancellableTask<Document> first = client.submit(new Document(new Element("first")));
		assertTrue(running.await(10, TimeUnit.SECONDS));
		CancellableTask<Document> waiting = client.submit(new Document(new Element("second")));
		waiting.cancel(true);
		waiting.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.aborted, waiting.getState());
		release.countDown();
		first.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.completed, first.getState());
	}
}

/*
 * Tests QueueingTaskServer, which places incoming tasks into the ArrayBlockingQueue it is given;
 * the test plays the consumer that polls the tasks and drives them. A queued task can be taken,
 * accepted and completed, and a client's abort of a queued task both ends it and removes it from
 * the queue. With capacity 1 and no consumer, a second task is rejected. Under ReceiveLastPolicy a
 * newer task displaces the pending one, which is rejected.
 */
package de.melvodex.agai.xtt.server;

import static org.junit.Assert.assertEquals;

import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.client.CancellableTask;
import de.melvodex.agai.xtt.client.TaskSubmissionService;
import de.melvodex.agai.xtt.eb.TaskBusFactory;
import de.melvodex.agai.xtt.queue.ReceiveLastPolicy;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.Test;

/**
 * QueueingTaskServer over RSB task buses, with its addition policies.
 */
public class QueueingTaskServerTest {

	private static TaskSubmissionService<Document> clientOf(String name) throws Exception {
		return new TaskSubmissionService<Document>(TaskBusFactory.createClientBus(name, Document.class));
	}

	private static QueueingTaskServer<Document> serverOf(String name, int capacity) throws Exception {
		// Maps the bus name to its own channel before the bus is created, so servers in different
		// tests do not share tasks.
		System.setProperty("eb.rsb." + name + ".channel", "/" + name);
		return new QueueingTaskServer<Document>(TaskBusFactory.createServerBus(name, Document.class),
				new ArrayBlockingQueue<ServerTask<Document>>(capacity));
	}

	private static Document spec() {
		return new Document(new Element("order"));
	}

	@Test
	public void consumerTakesQueuedTaskAndCompletesIt() throws Exception {
		QueueingTaskServer<Document> server = serverOf("queued", 10);
		CancellableTask<Document> task = clientOf("queued").submit(spec());
		// Polls with a timeout, since the submission reaches the server's queue on the bus's
		// thread, not within submit.
		ServerTask<Document> queued = server.getQueue().poll(10, TimeUnit.SECONDS);
		assertEquals(task.getID(), queued.getID());
		// The consumer drives the state from here: accept, then complete, and the client's future
		// ends with completed.
		queued.accept();
		queued.complete();
		task.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.completed, task.getState());
	}

	@Test
	public void abortOfAQueuedTaskEndsItAndTakesItOffTheQueue() throws Exception {
		QueueingTaskServer<Document> server = serverOf("dropped", 10);
		CancellableTask<Document> task = clientOf("dropped").submit(spec());
		// Cancelled with no consumer polling, so the task is still in the queue when the abort
		// arrives.
		task.cancel(true);
		task.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.aborted, task.getState());
		// Size 0 shows the abort removed the task from the queue as well as ending it.
		assertEquals(0, server.getQueue().size());
	}

	@Test
	public void fullQueueRejectsTheNextTask() throws Exception {
		// Capacity 1: the first task takes the only slot and, with no consumer, stays initiated;
		// the second finds the queue full and is rejected.
		serverOf("full", 1);
		TaskSubmissionService<Document> client = clientOf("full");
		CancellableTask<Document> first = client.submit(spec());
		CancellableTask<Document> second = client.submit(spec());
		second.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.rejected, second.getState());
		assertEquals(TaskState.initiated, first.getState());
	}

	@Test
	public void receiveLastRejectsThePendingTaskForANewerOne() throws Exception {
		QueueingTaskServer<Document> server = serverOf("latest", 10);
		// Set before any task is submitted, so both tasks below go through this policy.
		server.setAdditionPolicy(new ReceiveLastPolicy());
		TaskSubmissionService<Document> client = clientOf("latest");
		CancellableTask<Document> older = client.submit(spec());
		CancellableTask<Document> newer = client.submit(spec());
		older.get(10, TimeUnit.SECONDS);
		assertEquals(TaskState.rejected, older.getState());
		// The single entry left is the newer task, and the size of 0 after the poll shows the
		// older one was taken off the queue.
		assertEquals(newer.getID(), server.getQueue().poll(10, TimeUnit.SECONDS).getID());
		assertEquals(0, server.getQueue().size());
	}
}

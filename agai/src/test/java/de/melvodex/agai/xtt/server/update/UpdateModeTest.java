/*
 * Tests the update mode of CallableTaskServer, and the futures ReplyFuture and CallOnUpdateFuture.
 * UpdatingServer's plain callable sleeps for a minute, so within the ten-second polls no task ends
 * on its own. Its update callable starts a FutureTask that waits on a queue and wraps it in a
 * WrapFuture whose QueueUpdateCallable feeds that queue, so the first update becomes the task's
 * result. sendUpdate starts a task, waits for accepted and for the worker to start, then sends a
 * detour update. With updates on, the next notification should be completed with the detour; with
 * them off, it should be update_rejected.
 */
package de.melvodex.agai.xtt.server.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.melvodex.agai.eb.BusListener;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskBusFactory;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;
import de.melvodex.agai.xtt.server.CallableTaskServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.Test;

/**
 * CallableTaskServer's update mode over RSB task buses, and the futures it runs with.
 */
public class UpdateModeTest {

	/**
	 * Instance fields, so with JUnit 4 each test method gets a fresh latch and an empty
	 * notification queue.
	 */
	private final CountDownLatch working = new CountDownLatch(1);
	private final BlockingQueue<TaskChangeNotification<Document>> received =
			new LinkedBlockingQueue<TaskChangeNotification<Document>>();

	/**
	 * Each task waits for the first specification update and ends with it, unless updates are
	 * off.
	 */
	private class UpdatingServer extends CallableTaskServer<Document> {

		/**
		 * Returned by canUpdate; the tests set it to true for updating and false for fixed.
		 */
		private final boolean canUpdate;

		UpdatingServer(TaskBus bus, boolean canUpdate) throws Exception {
			super(bus);
			this.canUpdate = canUpdate;
		}

		@Override
		protected boolean canUpdate() {
			return canUpdate;
		}

		@Override
		public Callable<Document> createCallable(CallableServerTask<Document> task) {
			return new Callable<Document>() {
				public Document call() throws InterruptedException {
					working.countDown();
					// A minute is far beyond the ten-second polls, so any completed notification
					// seen in a test cannot come from this call.
					Thread.sleep(60000);
					return null;
				}
			};
		}

		@Override
		public Callable<UpdateableFuture<Document, Document>> createUpdateCallable(CallableServerTask<Document> task) {
			return new Callable<UpdateableFuture<Document, Document>>() {
				public UpdateableFuture<Document, Document> call() {
					// Shared by the two halves: QueueUpdateCallable puts updates into it, and the
					// work future's take returns the first one as the task's result.
					final BlockingQueue<Document> updates = new LinkedBlockingQueue<Document>();
					FutureTask<Document> work = new FutureTask<Document>(new Callable<Document>() {
						public Document call() throws InterruptedException {
							return updates.take();
						}
					});
					// Runs the work on its own thread so this call can return the future at once
					// instead of blocking in take.
					new Thread(work).start();
					working.countDown();
					// The returned future reports the work's result and hands each update to the
					// QueueUpdateCallable.
					return new WrapFuture<Document, Document>(work, new QueueUpdateCallable<Document>(updates));
				}
			};
		}
	}

	/**
	 * Starts a task on a server of the given mode and sends it an update once it is accepted.
	 * @return the client bus
	 */
	private TaskBus<Document> sendUpdate(String name, boolean canUpdate) throws Exception {
		System.setProperty("eb.rsb." + name + ".channel", "/" + name);
		new UpdatingServer(TaskBusFactory.createServerBus(name, Document.class), canUpdate);
		TaskBus<Document> bus = TaskBusFactory.createClientBus(name, Document.class);
		bus.setListener(new BusListener<Document, TaskChangeNotification<Document>>() {
			public void handle(TaskChangeNotification<Document> msg) {
				received.add(msg);
			}
		});
		bus.send(new Document(new Element("route")));
		TaskChangeNotification<Document> accepted = received.poll(10, TimeUnit.SECONDS);
		assertEquals(TaskState.accepted, accepted.getState());
		assertTrue(working.await(10, TimeUnit.SECONDS));
		Thread.sleep(200); // the worker keeps the future the update callable returned
		// Derived from the accepted notification with state update and the new specification, a
		// document whose root is detour.
		bus.update(bus.createDerived(accepted, TaskState.update, new Document(new Element("detour")), null));
		return bus;
	}

	@Test
	public void runningTaskTakesTheUpdateAndCompletesWithIt() throws Exception {
		sendUpdate("updating", true);
		TaskChangeNotification<Document> done = received.poll(10, TimeUnit.SECONDS);
		// The task ends with the update's document as its value, as the check on the root name
		// below shows.
		assertEquals(TaskState.completed, done.getState());
		assertEquals("detour", done.getValue().getRootElement().getLocalName());
	}

	@Test
	public void serverWithoutUpdatesRejectsTheUpdate() throws Exception {
		sendUpdate("fixed", false);
		// With updates off, the server answers the update request instead of passing it to the
		// task.
		assertEquals(TaskState.update_rejected, received.poll(10, TimeUnit.SECONDS).getState());
	}

	@Test
	public void replyFutureCompletesOnce() throws Exception {
		// Built with only a specification; until set is called, get with a timeout must throw
		// TimeoutException.
		ReplyFuture<String, String> f = new ReplyFuture<String, String>("spec");
		try {
			f.get(10, TimeUnit.MILLISECONDS);
			fail();
		} catch (TimeoutException expected) {
		}
		f.set("reply");
		assertTrue(f.isDone());
		assertEquals("reply", f.get());
		try {
			// A second set is refused with IllegalStateException, and the first reply stays the
			// value, as the last assertion shows.
			f.set("again");
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals("reply", f.get(10, TimeUnit.MILLISECONDS));
	}

	@Test
	public void callOnUpdateFutureTakesOnlyWhatItsUpdaterAccepts() throws Exception {
		// Capacity 1: "second" fills the only slot, so that update is accepted; "third" finds the
		// queue full and is refused.
		BlockingQueue<String> room = new LinkedBlockingQueue<String>(1);
		CallOnUpdateFuture<String, String> f = new CallOnUpdateFuture<String, String>("first",
				new QueueUpdateCallable<String>(room));
		assertTrue(f.update("second"));
		// The current specification stays "second", the last update the updater accepted, not the
		// refused "third".
		assertFalse(f.update("third"));
		assertEquals("second", f.getCurrentSpec());
	}
}

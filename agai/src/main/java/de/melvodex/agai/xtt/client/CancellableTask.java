package de.melvodex.agai.xtt.client;

import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task submitted through a {@link TaskSubmissionService}. It is done once the handler has
 * brought it to a terminal state; get returns its final specification in each of them.
 *
 * @param <S> the specification type
 */
public class CancellableTask<S> extends ClientTask<S> implements Future<S> {

	private static final Logger logger = Logger.getLogger(CancellableTask.class.getName());

	private final TaskBus<S> bus;

	CancellableTask(TaskBus<S> bus, TaskChangeNotification<S> tcn) {
		super(tcn);
		this.bus = bus;
	}

	/**
	 * Asks the handler to abort the task; the task ends when the handler answers.
	 * @return false if the task is done or the abort could not be sent
	 */
	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		// A done task is never sent an abort.
		if (isDone())
			return false;
		try {
			// The local state stays unchanged until the handler's answer arrives through update.
			// true only means the request was sent.
			bus.update(bus.createDerived(tcn, TaskState.abort));
			return true;
		} catch (TaskCommunicationException ex) {
			logger.log(Level.WARNING, "Could not send abort for " + this, ex);
			return false;
		}
	}

	@Override
	public boolean isCancelled() {
		// Only aborted counts as cancelled. A task that completes despite cancel reports false.
		return getState() == TaskState.aborted;
	}

	@Override
	public boolean isDone() {
		return getState().isTerminal();
	}

	@Override
	public synchronized S get() throws InterruptedException {
		// Both get and ClientTask.update lock this object, so update's notifyAll wakes this wait.
		// The loop also covers spurious wakeups.
		while (!isDone())
			wait();
		return getSpec();
	}

	@Override
	public synchronized S get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		// The deadline uses nanoTime, so clock changes do not move it. For example, 2 SECONDS
		// gives 2000000000 ns.
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (!isDone()) {
			long left = deadline - System.nanoTime();
			if (left <= 0)
				throw new TimeoutException(this + " not done after " + timeout + " " + unit);
			// Releases the lock while waiting. left is recomputed after every wakeup.
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return getSpec();
	}
}

package de.melvodex.agai.xtt.server;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.xtt.StateChangeFailedException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;
import de.melvodex.agai.xtt.server.update.UpdateableFuture;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task server that runs tasks in a thread pool.
 * Each task is just represented by a {@link Callable}, whose
 * {@link Callable#call()} method will be called once (from
 * a separate thread). Tasks can only be interruped, not resumed
 * or paused; also the (arbitrary) prioritization of tasks is not
 * implemented. For more tailored implementations, extend this class.
 *
 * Incoming requests are added to the thread pool immediately.
 */
public abstract class CallableTaskServer<S> extends TaskHandler<CallableTaskServer<S>.CallableServerTask<S>, S> {
    /**
     * Each task runs as one Callable submitted to the executor; results map each task to its
     * Future so it can be interrupted.
     */
    private static final Logger logger = Logger.getLogger(CallableTaskServer.class.getName());

    private final ExecutorService executor;
    /**
     * Synchronized because tasks are added from bus handlers and removed from pool threads.
     */
    private final Map<CallableServerTask,Future> results =
            Collections.synchronizedMap(new HashMap<CallableServerTask, Future>());

    /**
     * Creates a task server with an unbounded thread limit
     * using the cached thread pool.
     * @param bus Task bus
     * @throws BusException on failure to listen to bus notifications
     */
    public CallableTaskServer(TaskBus bus) throws BusException {
        this(bus, Executors.newCachedThreadPool());
    }

    /**
     * Creates a task server with an thread limit and using
     * a specific thread pool.
     * Tasks are processed according to prioritization and preemption
     * rules of the thread pool (if any).
     * @param bus Task bus
     * @param executor Thread processing requests
     * @throws BusException on failure to listen to bus notifications
     */
    public CallableTaskServer(TaskBus bus, ExecutorService executor) 
        throws BusException {
        super(bus);
        this.executor = executor;
    }

    @Override public void shutdown()
            throws BusException {
        super.shutdown();
        // The bus is detached first so no new tasks arrive while running ones are interrupted.
        executor.shutdownNow();
    }

    @Override protected CallableTaskServer<S>.CallableServerTask<S> initTask(TaskChangeNotification<S> tcn) {
        logger.log(Level.FINE, "creating callable for {0}", new Object[] {tcn});
        CallableServerTask tc = new CallableServerTask(tcn);
        // Registered before running so that abort or update notifications arriving early can find
        // the task.
        addTask(tc);
        return tc;
    }

    /**
     * Calls <code>createUpdateCallable</code> or <code>createCallable</code>
     * with <code>tc</code> and feeds the task to the internal executor.
     */
    @Override protected void runTask(CallableTaskServer<S>.CallableServerTask<S> tc) {
        try {
            // Which factory is used depends on canUpdate; the update variant throws
            // UnsupportedOperationException unless overridden.
            if (canUpdate())
                tc.setUpdateCallable(createUpdateCallable(tc));
            else
                tc.setCallable(createCallable(tc));
            // results stays locked until the Future is stored, so a task that ends at once removes
            // its entry only after that.
            synchronized (results) {
                Future f = executor.submit(tc);
                addTaskResult(tc, f);
            }
        } catch(RejectedExecutionException ex) {
            try {
                // we need to notify that we could not accept the task
                tc.reject();
            } catch (StateChangeFailedException stateEx) {
                Logger.getLogger(CallableTaskServer.class.getName()).log(Level.SEVERE, null, stateEx);
            }
            // A null entry records that no Future exists, so interruptTask returns false for it.
            addTaskResult(tc, null);
        }
    }

    /**
     * Uses the Futures returned by {@link ExecutorService#submit} to
     * cancel/interrupt tasks.
     */
    @Override protected boolean interruptTask(CallableServerTask tc) {
        Future f = getTaskResult(tc);
        // Unknown or never-submitted tasks cannot be interrupted.
        if (f == null)
            return false;
        // A Future that is already done cannot be cancelled; one cancelled while call() runs is
        // interrupted, and call() answers the abort itself.
        if (!f.cancel(true))
            return f.isDone();
        // Cancelled before call() began: call() never runs, so the abort is answered here.
        if (tc.started.compareAndSet(false, true)) {
            try {
                tc.aborted();
            } catch (StateChangeFailedException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
            removeTask(tc);
        }
        return true;
    }

    @Override protected void updateTask(CallableServerTask tc) {
        tc.updateFuture();
    }

    /**
     * Retrieves the object that is to be called as soon as this
     * task can be started (this is potentially immediately upon
     * receipt of its first state).
     */
    public abstract Callable<S> createCallable(CallableServerTask<S> task)
        throws RejectedExecutionException;
    
    /**
     * Retrieves the object that is to be called as soon as this
     * task can be started (this is potentially immediately upon
     * receipt of its first state).
     */
    public Callable<UpdateableFuture<S, S>> createUpdateCallable(CallableServerTask<S> task)
        throws RejectedExecutionException {
        throw new UnsupportedOperationException("Cannot do update by default");
    }
    
    protected Future addTaskResult(CallableServerTask tc, Future f) {
        return results.put(tc, f);
    }

    protected Future getTaskResult(CallableServerTask tc) {
        return results.get(tc);
    }

    @Override protected CallableServerTask removeTask(CallableServerTask tc) {
        results.remove(tc);
        return super.removeTask(tc);
    }

    @Override
    public void handle(TaskChangeNotification<S> ev) {
        logger.entering(CallableTaskServer.class.getName(), "handle",
                new Object[]{ev.getID(), ev.isRemoval()});
        // Removal notifications are ignored, and so are changes this server published itself, to
        // avoid handling its own updates again.
        if (ev.isRemoval())
            return;
        if (ev.getOrigin() == TaskOrigin.Handler) {
            logger.log(Level.FINER, "Ignoring self-update {0}", ev);
            return;
        }
        super.handle(ev);
    }

    public void awaitCompletion(long timeout, TimeUnit unit)
            throws InterruptedException {
        // Waits on each Future in turn, so the timeout applies per task, not overall; zero or
        // negative waits without limit.
        if (!executor.isShutdown()) {
            // A copy, since finishing tasks remove their Futures meanwhile.
            for (Future f : new ArrayList<Future>(results.values())) {
                try {
                    if (timeout > 0)
                        f.get(timeout, unit);
                    else
                        f.get();
                } catch (InterruptedException ex) {
                    throw ex;
                } catch (Exception ex) {
                    logger.log(Level.WARNING, ex.getMessage());
                }
            }
        } else {
            // After shutdown the executor's own termination wait is used instead.
            executor.awaitTermination(timeout, unit); 
        }
        
    }

    /**
     * represents a task in this task server
     */
    public final class CallableServerTask<T> extends ServerTask<T> implements Callable<Void> {
        private Callable c;
        private Callable<UpdateableFuture<T, T>> uc;
        private UpdateableFuture<T, T> f;
        private final AtomicBoolean started = new AtomicBoolean();

        /**
         * Creates a new task.
         * @param data container for additional data
         */
        public CallableServerTask(TaskChangeNotification<T> data) {
            super(CallableTaskServer.this.bus, data);
        }

        public void setCallable(Callable c) {
            this.c = c;
        }
        
        public void setUpdateCallable(Callable<UpdateableFuture<T,T>> uc) {
            this.uc = uc;
        }

        @Override
        public Void call() throws Exception {
            // Lost to interruptTask when the task was cancelled just as call() began.
            if (!started.compareAndSet(false, true))
                return null;
            String id = getID();
            CallableTaskServer.logger.entering(getClass().getName(), "call", id);
            try {
                try {
                    // Accepted first so the client sees the task as running before the work
                    // starts.
                    accept();
                    if (uc != null) {
                        CallableTaskServer.logger.log(Level.FINE, "calling", new Object[]{id, uc});
                        // TODO implement support for notification with more than
                        // one objects
                        f = uc.call();
                        // Blocks until the update-capable future finishes; updates can be
                        // delivered to it meanwhile via updateFuture.
                        f.get();
                    } else {
                        assert (c != null);
                        CallableTaskServer.logger.log(Level.FINE, "calling", new Object[]{id, c});
                        c.call();
                    }
                    
                    // A client abort arriving during the call turns normal completion into
                    // aborted.
                    switch (getState()) {
                        case abort:
                            aborted();
                            break;
                        default:
                            complete();
                            break;
                    }
                    CallableTaskServer.logger.log(Level.FINE, "Task {0} {1} goal {2}",
                            new Object[] {id, getState().name(), tcn});
                } catch (InterruptedException ex) {
                    CallableTaskServer.logger.log(Level.FINE, "interrupted, aborting");
                    if (CallableTaskServer.logger.isLoggable(Level.FINER))
                        ex.printStackTrace();
                    // Interruption comes from interruptTask cancelling the Future, and is reported
                    // as aborted.
                    aborted();
                } catch(RejectedExecutionException ex) {
                    // The callable can refuse the work after acceptance; the task is then
                    // rejected.
                    reject();
                } catch (Throwable t) {
                    if (CallableTaskServer.logger.isLoggable(Level.FINE)) {
                        StringWriter sw = new StringWriter();
                        PrintWriter logstream = new PrintWriter(sw);
                        t.printStackTrace(logstream);
                        logstream.flush();
                        CallableTaskServer.logger.fine(sw.toString());
                    }
                    CallableTaskServer.logger.log(Level.WARNING, t.getMessage());
                    // Any other error fails the task, unless an abort was pending, in which case
                    // it ends aborted with the error attached.
                    switch (getState()) {
                        case abort:
                            update(TaskState.aborted, t);
                            break;
                        default:
                            update(TaskState.failed, t);
                            break;
                    }
                }
                if (CallableTaskServer.logger.isLoggable(Level.FINE))
                    CallableTaskServer.logger.log(Level.FINE, "task finished {0}", tcn);
            } catch (StateChangeFailedException ex) {
                Logger.getLogger(CallableTaskServer.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                CallableTaskServer.logger.log(Level.FINE, "done, removing task", id);
                // Always removed, even when a state change could not be published, so the results
                // map does not grow.
                CallableTaskServer.this.removeTask(this);
            }
            return null;
        }

        /**
         * Updates the underlying future with the task representation.
         * @return the result of the future's update, false if interrupted
         * @throws IllegalStateException if the update callable was not set
         * or has not been called yet.
         */
        public boolean updateFuture() throws IllegalStateException {
            // f is set only once the update callable has started, so updates before that are
            // refused.
            if (f == null) {
                if (uc == null)
                    throw new IllegalStateException("Update callable was not set.");
                else
                    throw new IllegalStateException("Cannot update before being called.");
            }
            try {
                return f.update(getSpec());
            } catch (InterruptedException ex) {
                CallableTaskServer.logger.log(Level.INFO, "Update interrupted.", ex);
                return false;
            }
        }
    }
}

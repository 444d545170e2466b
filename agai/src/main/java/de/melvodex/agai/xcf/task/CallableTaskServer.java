/*
 * Runs each incoming task on an executor, with the actual work supplied by a subclass as a
 * Callable. initTask wraps the spec in a CallableServerTask and registers it; runTask asks
 * createCallable for the work, submits the wrapper and records its Future in results. The
 * wrapper's call accepts the task, runs the work, reports completed, aborted, failed or rejected,
 * and in its finally block removes itself, which also drops the Future. interruptTask cancels
 * through that Future, and handleEvent lets through only documents whose STATUS is initiated,
 * abort or update.
 */
package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xml.transport.TransportConversionException;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.transport.XOPData;
import net.sf.xcf.xml.XPath;

public abstract class CallableTaskServer extends TaskHandler<CallableTaskServer.CallableServerTask>
{

    private static final Logger logger = Logger.getLogger(CallableTaskServer.class.getName());
    private final ExecutorService executor;
    /**
     * Future of each submitted task, keyed by task; a task the executor refused is stored with a
     * null Future. The map is synchronized because executor threads remove entries from call's
     * finally block while runTask and awaitCompletion use it.
     */
    private final Map<CallableServerTask, Future> results = Collections.synchronizedMap(new HashMap<CallableServerTask, Future>());
    /**
     * Matches a root with a STATUS child whose value is initiated, abort or update; any other
     * value, or no STATUS at all, stops handleEvent.
     */
    private final XPath clientUpdateSelector = new XPath("/*/STATUS[@value=\"initiated\" or @value =\"abort\" or @value=\"update\"]");

    public CallableTaskServer(ActiveMemory am, XPath xp) throws MemoryException
    {
        super(am, xp);
        // A cached pool starts threads as needed, so it refuses work only after shutdown.
        executor = Executors.newCachedThreadPool();
    }

    public CallableTaskServer(ActiveMemory am, XPath xp, ExecutorService executor) throws MemoryException
    {
        super(am, xp);
        this.executor = executor;
    }

    @Override
    public void shutdown()
    {
        super.shutdown();
        // shutdownNow interrupts running tasks; work that ends with InterruptedException is
        // reported as aborted by call.
        executor.shutdownNow();
    }

    @Override
    protected CallableServerTask initTask(XOPData taskSpec) throws TransportConversionException
    {
        logger.log(Level.FINE, "creating callable for {0}", new Object[]
                {
                    taskSpec
                });
        CallableServerTask tc = new CallableServerTask(taskSpec);
        addTask(tc);
        return tc;
    }

    @Override
    protected void runTask(CallableServerTask tc)
    {
        try
        {
            // createCallable may itself throw RejectedExecutionException, which takes the same
            // reject path as a refused submit.
            tc.setCallable(createCallable(tc.taskSpec));
            // results stays locked until the Future is stored, so a task that ends at once removes
            // its entry only after that.
            synchronized (results)
            {
                Future f = executor.submit(tc);
                addTaskResult(tc, f);
            }
        }
        catch (RejectedExecutionException ex)
        {
            try
            {
                tc.reject();
            }
            catch (StateChangeFailedException ex1)
            {
                Logger.getLogger(CallableTaskServer.class.getName()).log(Level.SEVERE, null, ex1);
            }
            // The refused task keeps an entry with a null Future, so interruptTask returns false
            // for it.
            addTaskResult(tc, null);
        }
    }

    @Override
    protected boolean interruptTask(CallableServerTask tc)
    {
        Future f = getTaskResult(tc);
        if (f == null)
        {
            return false;
        }
        // cancel(true) interrupts a running task; it returns false for a finished Future, which
        // still counts as success here, so interrupting a task that has just ended yields true.
        return f.cancel(true) || f.isDone();
    }

    /**
     * Builds the work for one task spec; call ignores the value it returns. Throwing
     * RejectedExecutionException here rejects the task before anything is submitted.
     */
    public abstract Callable<XOPData> createCallable(XOPData taskSpec) throws RejectedExecutionException;

    protected Future addTaskResult(CallableServerTask tc, Future f)
    {
        return results.put(tc, f);
    }

    protected Future getTaskResult(CallableServerTask tc)
    {
        return results.get(tc);
    }

    @Override
    protected CallableServerTask removeTask(CallableServerTask tc)
    {
        // Drops the Future before the base class forgets the task, so no stale entry stays in
        // results.
        results.remove(tc);
        return super.removeTask(tc);
    }

    @Override
    public void handleEvent(MemoryEvent ev)
    {
        logger.entering(CallableTaskServer.class.getName(), "handleEvent", new Object[]
                {
                    ev.getXcfId(), ev.getType()
                });

        // QUERY and REMOVE events never reach the task logic; an ALL event is only logged and then
        // handled like the rest.
        switch (ev.getType())
        {
            case QUERY:
            case REMOVE:
                return;
            case ALL:
                logger.warning("received event with all condition");
                break;
            default:
                break;
        }

        if (!clientUpdateSelector.match(ev.getData()))
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.log(Level.FINER, "Ignoring document", ev.getData().getDocumentAsText());
            }
            return;
        }
        super.handleEvent(ev);
    }

    /**
     * Waits for every task known at the moment of the call. The timeout applies to each Future in
     * turn, so three pending tasks with a one-second timeout may take up to three seconds; a
     * timeout of zero or less waits without limit. Failures, cancellations and timeouts of single
     * tasks are logged and skipped, and only an interrupt ends the wait early. Once the executor
     * is shut down, the wait goes to awaitTermination instead.
     */
    public void awaitCompletion(long timeout, TimeUnit unit) throws InterruptedException
    {
        if (!executor.isShutdown())
        {
            // A copy, since finishing tasks remove their Futures meanwhile.
            for (Future f : new ArrayList<Future>(results.values()))
            {
                try
                {
                    if (timeout > 0)
                    {
                        f.get(timeout, unit);
                    }
                    else
                    {
                        f.get();
                    }
                }
                catch (InterruptedException ex)
                {
                    throw ex;
                }
                catch (Exception ex)
                {
                    logger.log(Level.WARNING, ex.getMessage());
                }
            }
        }
        else
        {
            executor.awaitTermination(timeout, unit);
        }
    }

    /**
     * Serves both as the task state handed to the base class and as the Callable submitted to the
     * executor, so one object carries the task from accept to its final state.
     */
    public final class CallableServerTask extends ServerTask implements Callable<Void>
    {

        private Callable c;

        public CallableServerTask(XOPData data) throws TransportConversionException
        {

            super(CallableTaskServer.this.memory, data);
        }

        public void setCallable(Callable c)
        {
            this.c = c;
        }

        @Override
        public Void call() throws Exception
        {
            String id = getXcfId();
            logger.entering(getClass().getName(), "call", id);
            try
            {

                try
                {
                    // The task is accepted before the work starts; if that state change fails, the
                    // work never runs and only the outer handler and the finally block act.
                    accept();

                    logger.log(Level.FINE, "calling", new Object[]
                            {
                                id, c
                            });
                    c.call();

                    // If the state turned to abort while the work ran, the task ends as aborted
                    // rather than completed.
                    switch (state)
                    {
                        case abort:
                            aborted();
                            break;
                        default:
                            complete();
                            break;
                    }
                    logger.log(Level.FINE, state.name(), new Object[]
                            {
                                id, taskSpec
                            });
                }
                catch (InterruptedException ex)
                {
                    logger.log(Level.FINE, "interrupted, aborting");
                    if (logger.isLoggable(Level.FINER))
                    {
                        ex.printStackTrace();
                    }
                    // An interrupt, from cancel(true) or shutdownNow, ends the task as aborted.
                    aborted();
                }
                catch (RejectedExecutionException ex)
                {
                    reject();
                }
                catch (Throwable t)
                {
                    if (logger.isLoggable(Level.FINE))
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter logstream = new PrintWriter(sw);
                        t.printStackTrace(logstream);
                        logstream.flush();
                        logger.fine(sw.toString());
                    }
                    logger.log(Level.WARNING, t.getMessage());
                    // A failure after an abort request is reported as aborted, otherwise as
                    // failed; the throwable goes along with the update.
                    switch (state)
                    {
                        case abort:
                            update(TaskState.aborted, t);
                            break;
                        default:
                            update(TaskState.failed, t);
                            break;
                    }
                }
                if (logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "task finished " + taskSpec.getDocument().toXML());
                }
            }
            catch (StateChangeFailedException ex)
            {
                Logger.getLogger(CallableTaskServer.class.getName()).log(Level.SEVERE, null, ex);
            }
            finally
            {
                logger.log(Level.FINE, "done, removing task", id);
                // Runs on every outcome, so each finished task leaves both the base registry and
                // results.
                CallableTaskServer.this.removeTask(this);
            }
            return null;
        }
    }
}

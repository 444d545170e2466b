/*
 * Aborts tasks in an active memory once their timeout runs out. Each memory event reaches
 * findTaskFor, which creates a Task and a TaskTimeout for an unknown id, or refreshes the existing
 * timeout. taskDone drops that entry again. The map taskTimeouts and the queue are changed
 * together under the map's lock. cleanMemory loops forever, taking the next TaskTimeout from the
 * queue and writing its task back with state abort and origin Handler.
 */
package de.melvodex.agai.xcf.task.cleaner;

import de.melvodex.agai.xcf.task.MemoryTaskListener;
import de.melvodex.agai.xcf.task.Task;
import de.melvodex.agai.xml.transport.TransportAdapter;
import de.melvodex.agai.xml.transport.TransportManager;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.InitializeException;
import net.sf.xcf.XcfManager;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.naming.NameNotFoundException;
import net.sf.xcf.transport.XOPData;

public class MemoryTaskCleaner extends MemoryTaskListener {

    private static final Logger LOGGER = Logger.getLogger(MemoryTaskCleaner.class.getName());
    private static final TransportAdapter<TaskState> STATE_CONVERTER
            = TransportManager.lookup(TaskState.class);
    private static final TransportAdapter<TaskOrigin> ORIGIN_CONVERTER
            = TransportManager.lookup(TaskOrigin.class);
    private final ActiveMemory memory;
    /**
     * Maps task id to its timeout; every entry here is also in the queue until taskDone removes
     * both.
     */
    private final Map<String, TaskTimeout> taskTimeouts;
    private final TaskTimeoutQueue queue;
    private final TimeoutConfig config;

    public static void main(String[] args) throws InitializeException,
            NameNotFoundException,
            MemoryException {
        String memoryName;
        // The first argument names the memory, falling back to "ShortTerm".
        if (args.length < 1) {
            memoryName = "ShortTerm";
            LOGGER.info("No memory name given, using: " + memoryName);
        } else {
            memoryName = args[0];
        }

        XcfManager xcfManager = XcfManager.createXcfManager();
        ActiveMemory memory = xcfManager.createActiveMemory(memoryName);
        MemoryTaskCleaner cleaner = new MemoryTaskCleaner(memory);

        // A second argument is read as the config file; without it, timeouts.xml in the working
        // directory is used only if it is readable.
        if (args.length < 2) {
            String configName = "timeouts.xml";
            File f = new File(configName);
            if (f.canRead()) {
                LOGGER.info("No config file given. Try to read: " + configName);
                cleaner.configure(f);
            }

        } else {
            cleaner.configure(new File(args[1]));
        }
        // Never returns: cleanMemory loops without end on this thread.
        cleaner.cleanMemory();

    }

    public MemoryTaskCleaner(ActiveMemory memory) throws MemoryException {
        this.memory = memory;
        this.queue = new TaskTimeoutQueue();
        this.taskTimeouts = new HashMap<String, TaskTimeout>();
        this.config = new TimeoutConfig();

        // The listener is registered before configure can run, so events arriving first get
        // timeouts from an unloaded TimeoutConfig.
        this.memory.addListener(this);
    }

    public final void configure(File configFile) {
        this.config.loadConfig(configFile);
    }

    public final void cleanMemory() {
        LOGGER.fine("Starting to clean the memory.");
        // There is no exit condition; an interrupt inside cleanNext is only logged and the loop
        // goes on.
        while (true) {
            LOGGER.finer("Try to clean a task...");
            cleanNext();
        }
    }

    @Override
    protected final Task findTaskFor(MemoryEvent e) {
        LOGGER.fine("Got memory event: " + e.getXcfId() + ", " + e.getXPath().getExpression());
        String taskId = e.getXcfId();
        synchronized (taskTimeouts) {
            // check if there is already a timeout for this task
            if (taskTimeouts.containsKey(taskId)) {
                // A repeated event for a known id passes its existing timeout to queue.update and
                // returns the same Task, so each id keeps one Task.
                TaskTimeout oldTaskTimeout = taskTimeouts.get(taskId);
                this.queue.update(oldTaskTimeout);
                return oldTaskTimeout.getTask();
            } else {
                // create a new timeout
                LOGGER.fine("Creating new timeout for task " + taskId + " with XPath: " + e.getXPath().getExpression());
                Task newTask = new Task(taskId, e.getData());
                // The timeout length is chosen by the XPath expression of the subscription that
                // produced the event.
                long timeout = this.config.valueFor(e.getXPath().getExpression());
                TaskTimeout newTimeout = new TaskTimeout(newTask, timeout);
                this.taskTimeouts.put(taskId, newTimeout);
                this.queue.offer(newTimeout);
                return newTask;
            }
        }
    }

    @Override
    protected final void taskDone(MemoryEvent e, Task t, TaskState s) {
        synchronized (taskTimeouts) {
            // The entry is removed from both the map and the queue, so a finished task can no
            // longer be taken by cleanNext.
            TaskTimeout tTimeout = this.taskTimeouts.get(t.getId());
            assert tTimeout != null : "Nonexistent task has been done.";
            this.taskTimeouts.remove(t.getId());
            this.queue.remove(tTimeout);
            LOGGER.finer("Removed task: " + t.getId());
        }
    }

    /**
     * Try to set the next task to <b>abort</b> which is available in the queue
     * of running tasks.
     */
    private void cleanNext() {
        try {
            // Blocks until the queue yields a timeout; this runs outside the taskTimeouts lock.
            TaskTimeout expired = this.queue.take();
            Task task = expired.getTask();

            XOPData taskSpec = task.getCurrentSpec();
            // The stored spec is marked abort, with origin Handler, before it is written back.
            STATE_CONVERTER.adapt(taskSpec.getDocument(),
                    TaskState.abort);
            ORIGIN_CONVERTER.adapt(taskSpec.getDocument(),
                    TaskOrigin.Handler);

            try {
                // A failed replace is logged and the task is not retried; the loop moves on to the
                // next timeout.
                this.memory.replace(taskSpec);
                LOGGER.finest("Cleaned task: " + task.getId());
            } catch (MemoryException ex) {
                LOGGER.log(Level.SEVERE, "Could not cancel task.", ex);
            }
        } catch (InterruptedException ex) {
            LOGGER.log(Level.INFO, "Task cleaning interrupted.", ex);
        }
    }
}

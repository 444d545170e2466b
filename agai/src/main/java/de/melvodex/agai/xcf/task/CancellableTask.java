/*
 * Client-side handle for a submitted task whose cancel, completion and spec changes are sent
 * through the submission service. Each method is synchronized and does nothing once the task is
 * done, and local flags or the stored state change only after the send succeeds.
 */
package de.melvodex.agai.xcf.task;

import de.melvodex.agai.xml.transport.TransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xml.transport.TransportManager;

import java.util.UUID;
import java.util.logging.Logger;

import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Element;

/**
 * An invocation of a task on a remote AM. This class allows to cancel query and
 * update the state.
 *
 */
public class CancellableTask extends Task
{

    private static final Logger logger = Logger.getLogger(CancellableTask.class.getName());
    private TaskSubmissionService client;
    private TransportAdapter<Integer> serialConv = TransportManager.lookup("serial");
    private static final String DBXML_NS = "http://www.sleepycat.com/2002/dbxml";

    CancellableTask(TaskSubmissionService client, XOPData initialState)
    {
        // A fresh random id per handle, interned so equal ids share one String.
        super(UUID.randomUUID().toString().intern(), initialState);
        this.client = client;
        this.cancelled = false;
        this.done = false;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning)
    {
        if (isDone())
        {
            return false;
        }
        try
        {
            // Sends the current state document with the abort state; a failed send leaves
            // cancelled false and returns false.
            client.update(taskState, TaskState.abort);
            cancelled = true;
            return true;
        }
        catch (TaskCommunicationException ex)
        {
            String submsg = "";
            if (ex.getCause() != null)
            {
                submsg = ":" + ex.getCause().getMessage();
            }
            logger.warning(ex.getMessage() + submsg);
            return false;
        }
    }

    @Override
    public synchronized boolean setCompleted()
    {
        // Unlike cancel, an already finished task counts as success here.
        if (isDone())
        {
            return true;
        }
        try
        {
            client.update(taskState, TaskState.completed);
            done = true;
            return true;
        }
        catch (TaskCommunicationException ex)
        {
            return false;
        }
    }

    public synchronized boolean updateSpec(XOPData newSpec)
    {
        if (isDone())
        {
            return false;
        }
        Element root = newSpec.getDocument().getRootElement();
        // Marks the new spec with the current document's id, so the update refers to the same
        // stored task.
        root.addAttribute(new Attribute("dbxml:id", DBXML_NS, taskState.getXcfId()));

        try
        {
            ((TransportAdapter) serialConv).adapt(root, serialConv.unpack(taskState.getDocument()));
        }
        catch (TransportConversionException ex)
        {
            serialConv.adapt(root, 1);
        }
        try
        {
            client.update(newSpec, TaskState.update);
            // The new spec becomes the local state only after the update was sent.
            taskState = newSpec;
            return true;
        }
        catch (TaskCommunicationException ex)
        {
            return false;
        }
    }
}

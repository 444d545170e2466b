/*
 * Wraps another node so it works on the first half of a pair, while the server task in the second
 * half is carried along and finished according to the outcome.
 */
package de.melvodex.agai.xcf.task.fts;

import de.melvodex.agai.xtt.server.ServerTask;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.xcf.fts.Event;
import net.sf.xcf.fts.Node;
import net.sf.xcf.fts.Pair;

public class TaskProcessingNode<T,U> implements Node<Pair<T, ServerTask>, Pair<U, ServerTask>> {

    private final Node<? super T, ? extends U> baseNode;//NOPMD
    private final Logger log;

    public TaskProcessingNode(Node<? super T, ? extends U> baseNode) {
        this.baseNode = baseNode;
        this.log = Logger.getLogger(baseNode.getClass().getName());
    }
    
    

    public Event<? extends Pair<U, ServerTask>> handleEvent(Event<? extends Pair<T, ServerTask>> input) throws Exception {

        Event<? extends U> result = null;
        ServerTask task = input.getData().second;

        try {
            // The wrapped node sees only the payload; if it throws, the task is marked failed with
            // that exception and the exception is rethrown.
            result = baseNode.handleEvent(input.createDerived(input.getData().first));
        } catch (Exception e) {
            log.log(Level.WARNING, "Task '" + task + "' failed", e);
            task.failed(e);
            throw e;
        }

        // A result with data is paired again with the same task and passed on. A null result or
        // null data ends this path, and the task is completed unless it is already done.
        if (result != null && result.getData() != null) {
            return result.createDerived(new Pair<U, ServerTask>(result.getData(), task));
        } else {
            //only complete if task hasn't signalled completion
            //by setting a result
            if (!task.isDone()) {
                log.log(Level.FINER, "Task '" + task + "' completed");
                task.complete();
            }
            return null;
        }
    }


    @Override
    public String toString() {
        return "Process[" + baseNode.toString() + "]";
    }
}

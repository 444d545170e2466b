/*
 * Stand-in for RSB, written for this project: receives the events on its scope and below while
 * active, and hands them to its handlers on a thread of its own, in send order.
 */
package rsb;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Listener {

    private static final Logger logger = Logger.getLogger(Listener.class.getName());
    private static final Event STOP = new Event(new Scope("/"), Object.class, null);

    private final Scope scope;
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final BlockingQueue<Event> queue = new LinkedBlockingQueue<Event>();
    private boolean active;

    Listener(Scope scope) {
        this.scope = scope;
    }

    public synchronized void activate() throws InitializeException {
        if (active) {
            throw new InitializeException("Listener on " + scope + " is already active");
        }
        active = true;
        new Thread("rsb-listener" + scope) {
            @Override
            public void run() {
                dispatch();
            }
        }.start();
        Factory.getInstance().addListener(this);
    }

    /**
     * Stops delivery; events not yet handled are dropped and the thread ends.
     */
    public synchronized void deactivate() {
        Factory.getInstance().removeListener(this);
        active = false;
        queue.clear();
        queue.add(STOP);
    }

    public List<Handler> getHandlers() {
        return handlers;
    }

    /**
     * The wait argument is ignored in this stub and the call never blocks; in RSB, wait makes
     * addHandler and removeHandler block until the change takes effect.
     */
    public void addHandler(Handler handler, boolean wait) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler, boolean wait) throws InterruptedException {
        handlers.remove(handler);
    }

    Scope getScope() {
        return scope;
    }

    void deliver(Event event) {
        queue.add(event);
    }

    private void dispatch() {
        while (true) {
            Event event;
            try {
                event = queue.take();
            } catch (InterruptedException ex) {
                return;
            }
            if (event == STOP) {
                return;
            }
            for (Handler handler : handlers) {
                try {
                    handler.handleEvent(event);
                } catch (RuntimeException ex) {
                    logger.log(Level.WARNING, "Handler " + handler + " failed on " + event, ex);
                }
            }
        }
    }
}

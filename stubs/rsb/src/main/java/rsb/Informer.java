/* Stand-in for RSB, written for this project: sends events on its scope while active. */
package rsb;

public class Informer<T> {

    private final Scope scope;
    private volatile boolean active;

    Informer(Scope scope) {
        this.scope = scope;
    }

    public void activate() throws InitializeException {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public Scope getScope() {
        return scope;
    }

    /**
     * Gives the event a fresh id and delivers it to every active listener on its scope or above.
     */
    public Event send(Event event) throws RSBException {
        if (!active) {
            throw new RSBException("Informer on " + scope + " is not active");
        }
        event.setId(new EventId());
        Factory.getInstance().deliver(event);
        return event;
    }
}

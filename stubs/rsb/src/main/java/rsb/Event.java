/* Stand-in for RSB, written for this project: data of a type, sent on a scope. */
package rsb;

public class Event {

    private final Scope scope;
    private final Class<?> type;
    private final Object data;
    private MetaData metaData = new MetaData();
    private EventId id;

    public Event(Scope scope, Class<?> type, Object data) {
        this.scope = scope;
        this.type = type;
        this.data = data;
    }

    public Scope getScope() {
        return scope;
    }

    public Class<?> getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public EventId getId() {
        return id;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    /**
     * The same event, id and meta data included, carrying other data.
     */
    Event withData(Object newData) {
        Event copy = new Event(scope, type, newData);
        copy.id = id;
        copy.metaData = metaData;
        return copy;
    }

    void setId(EventId id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Event[scope=" + scope + ", type=" + type.getName() + "]";
    }
}

/*
 * Stand-in for RSB, written for this project: creates participants and connects them in this
 * process. Data of a type with a registered converter travels as its serialization, so that each
 * listener receives its own copy.
 */
package rsb;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rsb.converter.ConversionException;
import rsb.converter.DefaultConverterRepository;
import rsb.converter.ProtocolBufferConverter;
import rsb.converter.WireContents;

public class Factory {

    private static final Factory instance = new Factory();

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static Factory getInstance() {
        return instance;
    }

    public Listener createListener(Scope scope) {
        return new Listener(scope);
    }

    public <T> Informer<T> createInformer(Scope scope) {
        return new Informer<T>(scope);
    }

    void addListener(Listener listener) {
        listeners.add(listener);
    }

    void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers only within this process, to the listeners registered with this factory; real RSB
     * connects participants through its configured transports.
     */
    void deliver(Event event) throws ConversionException {
        ProtocolBufferConverter<?> converter =
                DefaultConverterRepository.getDefaultConverterRepository().getConverter(event.getType());
        WireContents<ByteBuffer> wire = null;
        if (converter != null) {
            wire = converter.serialize(event.getType(), event.getData());
        }
        for (Listener listener : listeners) {
            if (listener.getScope().contains(event.getScope())) {
                if (wire == null) {
                    listener.deliver(event);
                } else {
                    listener.deliver(event.withData(converter.deserialize(wire.getWireSchema(),
                            wire.getSerialization().duplicate()).getData()));
                }
            }
        }
    }
}

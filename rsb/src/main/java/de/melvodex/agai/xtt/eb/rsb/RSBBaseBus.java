/*
 * Base for the RSB task buses: it connects one RSB listener and one informer for a task scope and
 * converts between RSB events and task change notifications. Incoming events reach the handler
 * installed by setListener, which calls unpack to read the TaskState protobuf (state, origin,
 * serial, payload) and the "xtt:id" user info, then passes the resulting RSBEvent to the
 * BusListener. Outgoing changes go the other way: subclasses call syncTaskMetadataIntoSpec to pack
 * a notification into a TaskState and syncID to attach its ID before sending through the informer.
 * The runtime type of defaultInstance, either a protobuf Message or a XOM Document, decides how
 * payloads are encoded in both directions. The constructor activates both participants, and close
 * deactivates them once, moving state from initialized to disposed.
 */
package de.melvodex.agai.xtt.eb.rsb;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import de.melvodex.agai.eb.AbstractBus;
import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.eb.BusListener;
import de.melvodex.agai.eb.EventBus;
import de.melvodex.agai.xtt.TaskCommunicationException;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.Serializer;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import rsb.AbstractEventHandler;
import rsb.Event;
import rsb.Handler;
import rsb.Informer;
import rsb.InitializeException;
import rsb.Listener;
import rsb.Scope;
import rsb.converter.ConversionException;
import rsb.converter.DefaultConverterRepository;
import rsb.converter.ProtocolBufferConverter;
import rsb.converter.UserData;
import rsb.converter.WireContents;

import rst.communicationpatterns.TaskStateType;

/**
 * T is the payload type; the constructor's origin argument makes the bus act as the task handler
 * (server) or as the submitter (client).
 */
public abstract class RSBBaseBus<T> extends AbstractBus<T, TaskChangeNotification<T>> implements TaskBus<T> {

    /**
     * Set to initialized at the end of the constructor and to disposed by close; close checks it
     * to refuse a second shutdown.
     */
    protected EventBus.BusState state;
    protected final Scope scope;
    protected Informer<String> informer;
    protected Listener listener;
    protected final TaskOrigin origin;

    /**
     * Used by unpack to decode XML payload bytes, matching the "utf-8" encoding that
     * syncTaskMetadataIntoSpec writes.
     */
    private static final Charset charset = Charset.forName("utf-8");

    static {
        // Runs once when the class loads, so the default converter repository can handle event
        // data of type TaskState for every bus instance created afterwards.
        ProtocolBufferConverter<TaskStateType.TaskState> converter
                = new ProtocolBufferConverter<TaskStateType.TaskState>(TaskStateType.TaskState.getDefaultInstance());
        DefaultConverterRepository.getDefaultConverterRepository().addConverter(converter);

    }

    /**
     * Non-null only when defaultInstance is a Document; only the XML branch of unpack uses it.
     */
    private final Builder xmlBuilder;
    
    /**
     * Only its runtime type is examined to pick the payload encoding; for protobuf payloads it
     * also serves as the prototype for the converter.
     */
    private final T defaultInstance;
    

    public RSBBaseBus(
            Scope scope,
            TaskOrigin origin,
            Listener listener,
            Informer informer,
            T defaultInstance) throws BusException {
        // Origin Handler registers the bus as TaskServer, and any other origin registers it as
        // TaskClient; the scope string is passed on along with the type.
        super("RSB", origin == TaskOrigin.Handler ?
                BusType.TaskServer :
                BusType.TaskClient, scope.toString());
        this.scope = scope;
        this.origin = origin;
        this.listener = listener;
        this.informer = informer;

        // Both participants are activated before state is set, so if activation fails the
        // constructor throws BusException and no bus object is returned.
        try {
            this.listener.activate();
            this.informer.activate();
        } catch (InitializeException ex) {
            throw new BusException("Failed to initialize RSB participants", ex);
        }

        this.defaultInstance = defaultInstance;
        // The XML parser is set up once here so that unpack can reuse it for every incoming
        // Document payload.
        if (defaultInstance instanceof Document) {
            // payloads arrive from the bus, so external entities are not resolved
            try {
                XMLReader reader = XMLReaderFactory.createXMLReader();
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xmlBuilder = new Builder(reader);
            } catch (SAXException ex) {
                throw new BusException("Failed to configure XML parser", ex);
            }
        } else {
            xmlBuilder = null;
        }
        
        this.state = BusState.initialized;
    }

    @Override
    public TaskChangeNotification<T> createDerived(
            TaskChangeNotification<T> tcn, TaskState state) {
        return createDerived(tcn, state, tcn.getValue(), tcn.getThrowable());
    }

    @Override
    public TaskChangeNotification<T> createDerived(
            TaskChangeNotification<T> tcn, TaskState state, T newSpec, Throwable exception) {
        // The derived notification keeps the category name and ID, takes this bus's origin and the
        // given state and spec, and increments the serial, e.g. serial 3 becomes 4.
        return new RSBEvent<T>(this, tcn.getCategoryName(), tcn.getID(), origin,
                state, tcn.getSerial() + 1, newSpec);
    }

    @Override
    public void removeListener() {
        // Iterates over a copy so that removing handlers does not change the collection being
        // walked.
        List<Handler> handlers = new ArrayList<Handler>(this.listener.getHandlers());
        for (Handler handler : handlers) {
            try {
                this.listener.removeHandler(handler, true);
            } catch (InterruptedException ex) {
                // An interruption is logged and kept for the caller, and the loop goes on, so the
                // remaining handlers are still removed.
                Logger.getLogger(RSBTaskClientBus.class.getName()).log(Level.SEVERE, null, ex);
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void setListener(
            final BusListener<T, TaskChangeNotification<T>> listener) {
        // All earlier handlers are removed first, so the BusListener passed in the latest call is
        // the only one that receives events.
        removeListener();
        this.listener.addHandler(new AbstractEventHandler() {
            @Override
            public void handleEvent(Event event) {
                System.out.println(origin + " Got event " + event.getId().getAsUUID() + " " + event);
                try {
                    // Unpacking or handling failures that throw BusException are logged here and
                    // not passed back to RSB.
                    listener.handle(unpack(event));
                } catch (BusException ex) {
                    System.err.println("Error handling event " + ex);
                    Logger.getLogger(RSBTaskClientBus.class.getName()).log(Level.SEVERE, null, ex);
                }
                System.out.println(origin + " Done handling");
            }
        }, true);
    }

    @Override
    public void close() {
        // Closing twice fails, because after the first call state is disposed.
        if (state != BusState.initialized) {
            throw new IllegalStateException("Shutdown on RSB bus which is not in initiated state.");
        }
        listener.deactivate();
        informer.deactivate();
        state = BusState.disposed;
    }

    /**
     * Reverses syncTaskMetadataIntoSpec: the event data must be a TaskState protobuf, and the
     * payload is decoded according to defaultInstance's type.
     */
    protected RSBEvent unpack(Event event) throws BusException {
        try {
            // extract metadata
            TaskStateType.TaskState newState = (TaskStateType.TaskState) event.getData();

            // extract values
            TaskOrigin orig = TaskOrigin.values()[newState.getOrigin().ordinal()];
            // Enums are mapped by position, so the protobuf and task enums must list their
            // constants in the same order; for example, protobuf constant 2 becomes
            // TaskState.values()[2].
            TaskState stat = TaskState.values()[newState.getState().ordinal()];
            // Read from the user info that syncID writes on the sending side.
            String id = event.getMetaData().getUserInfo("xtt:id");
            UserData<T> data = null;
            // The protobuf converter gets the wire schema and the payload bytes stored in the
            // TaskState fields.
            if (defaultInstance instanceof Message) {                
                ProtocolBufferConverter conv = new ProtocolBufferConverter((Message) defaultInstance);
                data = conv.deserialize(newState.getWireSchema().toStringUtf8(), 
                        ByteBuffer.wrap(newState.getPayload().toByteArray()));
            } else if (defaultInstance instanceof Document) {
                // The payload bytes are decoded as UTF-8 and parsed with the builder set up in the
                // constructor.
                try {
                    data = new UserData<T>(
                            (T)xmlBuilder.build(new InputStreamReader(
                            newState.getPayload().newInput(), charset)), 
                            (Class<T>)Document.class);
                } catch (ParsingException ex) {
                    throw new BusException("This bus expects XML payloads, "
                            + "but there was a parsing error:" + ex.getMessage(), ex);
                } catch (IOException ex) {
                    throw new BusException("This bus expects XML payloads, "
                            + "but there was an error reading the input:" + ex.getMessage(), ex);
                }
            }

            // The task name comes from the event's scope, and the serial is copied unchanged.
            return new RSBEvent<T>(this,
                    taskNameFromRSBEvent(event), id, orig,
                    stat, newState.getSerial(),
                    data.getData());
        } catch (ConversionException ex) {
            throw new BusException("Failed to unpack RSB event", ex);
        }
    }

    /**
     * Returns a new TaskState built from specification with state, origin, serial, wire schema and
     * payload overwritten; the specification object passed in is not modified.
     */
    protected TaskStateType.TaskState syncTaskMetadataIntoSpec(TaskState state, int serial,
            T payload, TaskStateType.TaskState specification)
            throws TaskCommunicationException {
        try {
            ByteString ser;
            String wireSchema;
            if (defaultInstance instanceof Message) {                
                ProtocolBufferConverter conv = new ProtocolBufferConverter((Message) defaultInstance);
                WireContents<ByteBuffer> contents
                        = conv.serialize(payload.getClass(), payload);
                ser = ByteString.copyFrom(
                        ((ByteBuffer) contents.getSerialization()).array());
                wireSchema = contents.getWireSchema();
            } else if (defaultInstance instanceof Document) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // The XML payload is written as UTF-8 bytes into the in-memory stream and
                    // flushed before the bytes are taken.
                    Serializer xmlSerializer = new Serializer(out, "utf-8");
                    xmlSerializer.write((Document)payload);
                    xmlSerializer.flush();
                } catch (UnsupportedEncodingException ex) {
                    throw new TaskCommunicationException("Whoa, utf-8 encoding "
                            + "missing! This should not be possible.",ex);
                } catch (IOException ex) {
                    throw new TaskCommunicationException("Cannot serialize XML data: "
                            + ex.getMessage(),ex);
                }
                ser = ByteString.copyFrom(out.toByteArray());       
                // unpack does not read this marker; it picks the decoding branch from
                // defaultInstance alone.
                wireSchema = "utf-8-string";
            } else {
                throw new TaskCommunicationException("Unsupported payload type, "
                        + "no converter available: " + defaultInstance.getClass());
            }
            // Uses this bus's origin rather than the notification's, and maps the enums by
            // position as unpack does; buildPartial builds without checking that required fields
            // are set.
            return specification.toBuilder()
                    .setState(TaskStateType.TaskState.State.values()[state.ordinal()])
                    .setOrigin(TaskStateType.TaskState.Origin.values()[origin.ordinal()])
                    .setSerial(serial)
                    .setWireSchema(ByteString.copyFromUtf8(wireSchema))
                    .setPayload(ser)
                    .buildPartial();
        } catch (ConversionException ex) {
            throw new TaskCommunicationException("Could not serialize task "
                    + "state into data holder", ex);
        }
    }

    protected void syncID(TaskChangeNotification<T> newState, Event event) {
        // Stored under the same key that unpack reads.
        event.getMetaData().setUserInfo("xtt:id", newState.getID());
    }

    /**
     * Uses the last entry of the super-scope list as the task name; an empty list would make
     * get(-1) throw IndexOutOfBoundsException.
     */
    protected static String taskNameFromScope(Scope scope) {
        List<Scope> supers = scope.superScopes(false);
        return supers.get(supers.size() - 1).toString();
    }

    protected static String taskNameFromRSBEvent(Event event) {
        return taskNameFromScope(event.getScope());
    }


}

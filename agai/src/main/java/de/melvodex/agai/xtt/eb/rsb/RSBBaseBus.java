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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.Serializer;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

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
 * Common base of the RSB task buses. Receives task change notifications through an RSB
 * listener and publishes them through an RSB informer. Payloads are either protocol buffer
 * messages or XML documents.
 *
 * @param <T> the specification type
 */
public abstract class RSBBaseBus<T>
	extends AbstractBus<T, TaskChangeNotification<T>>
	implements TaskBus<T> {

	/**
	 * Current state of bus.
	 */
	protected EventBus.BusState state;
	protected final Scope scope;
	protected Informer<String> informer;
	protected Listener listener;
	protected final TaskOrigin origin;
	private static final Charset charset = Charset.forName("utf-8");
	private final Builder xmlBuilder; /* may be null if no XML payload is designated */
	/**
	 * Decides how payloads are encoded: protobuf messages or XML documents. Any other type is
	 * rejected when sending.
	 */
	private final T defaultInstance;

	static {
		// add protobuf converter in JVM-wide default converter repo
		ProtocolBufferConverter<TaskStateType.TaskState> converter = new ProtocolBufferConverter<TaskStateType.TaskState>(TaskStateType.TaskState.getDefaultInstance());
		// Registered once when the class loads, so RSB can convert the TaskState holder carried by
		// every event of these buses.
		DefaultConverterRepository.getDefaultConverterRepository().addConverter(converter);
	}

	public RSBBaseBus(Scope scope, TaskOrigin origin,
		Listener listener, Informer informer, T defaultInstance)
		throws BusException {
		// The Handler origin makes a server bus and any other origin makes a client bus. The scope
		// string names the bus.
		super("RSB", origin == TaskOrigin.Handler ? BusType.TaskServer : BusType.TaskClient, scope.toString());
		this.scope = scope;
		this.origin = origin;
		this.listener = listener;
		this.informer = informer;
		// Both participants are activated before the bus is usable. A failure aborts construction,
		// so no bus is returned.
		try {
			this.listener.activate();
			this.informer.activate();
		} catch (InitializeException ex) {
			throw new BusException("Failed to initialize RSB participants", ex);
		}
		this.defaultInstance = defaultInstance;
		if (defaultInstance instanceof Document) {
			// Built once and reused for every incoming XML payload.
			xmlBuilder = new Builder(createSafeXMLReader());
		}
		else {
			xmlBuilder = null;
		}
		// last
		state = BusState.initialized;
	}

	/**
	 * Creates an XML reader that does not resolve external entities or DTDs.
	 */
	private static XMLReader createSafeXMLReader() throws BusException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// If the JAXP implementation does not recognise one of these features, setFeature
			// throws and the bus cannot be created.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return reader;
		} catch (ParserConfigurationException | SAXException ex) {
			throw new BusException("Failed to set up XML parser", ex);
		}
	}

	@Override
	public TaskChangeNotification<T> createDerived(
		TaskChangeNotification<T> old, TaskState newState, T spec, Throwable throwable) {
		// Keeps the category and ID, takes this bus's origin and bumps the serial, so a
		// notification with serial 3 yields serial 4.
		return new RSBEvent<T>(this, old.getCategoryName(), old.getID(),
			origin, newState, old.getSerial() + 1, spec);
	}

	@Override
	public TaskChangeNotification<T> createDerived(
		TaskChangeNotification<T> old, TaskState newState) {
		return createDerived(old, newState, old.getValue(), old.getThrowable());
	}

	public void removeListener() {
		// Handlers are copied first, so removing them does not change the collection being
		// iterated.
		List<Handler> l = new ArrayList<Handler>(listener.getHandlers());
		for (Handler h : l) {
			try {
				listener.removeHandler(h, true);
			} catch (InterruptedException ex) {
				Logger.getLogger(RSBTaskClientBus.class.getName()).log(Level.SEVERE, null, ex);
				Thread.currentThread().interrupt();
			}
		}
	}

	public void setListener(final BusListener<T, TaskChangeNotification<T>> listener) {
		// Replaces rather than adds: previous handlers are removed first.
		removeListener();
		this.listener.addHandler(new AbstractEventHandler() {
			@Override
			public void handleEvent(Event event) {
				System.out.println(origin + " Got event " + event.getId().getAsUUID() + " " + event);
				try {
					// An event that cannot be unpacked is logged and dropped, and the exception
					// does not reach RSB.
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
		// A second close throws, because state is then disposed.
		if (state != BusState.initialized) {
			throw new IllegalStateException("Shutdown on RSB bus which is not in initiated state.");
		}
		listener.deactivate();
		informer.deactivate();
		state = BusState.disposed;
	}

	/**
	 * Try to retrieve and parse the state holder and whatever payload is in from the given event's
	 * payload.
	 *
	 * @param event the event to unpack
	 * @return a matching TaskChangeNotification (RSBEvent)
	 * @throws BusException if the event or its payload cannot be deserialized
	 */
	@SuppressWarnings("unchecked")
	protected RSBEvent unpack(Event event) throws BusException {
		try {
			TaskStateType.TaskState newState = (TaskStateType.TaskState) event.getData();
			// Enums are mapped by ordinal, so TaskOrigin and TaskState must list their constants
			// in the same order as the protobuf Origin and State enums.
			TaskOrigin orig = TaskOrigin.values()[newState.getOrigin().ordinal()];
			TaskState stat = TaskState.values()[newState.getState().ordinal()];
			// Set under the same key by syncID on the sending side.
			String id = event.getMetaData().getUserInfo("xtt:id");
			// parse payload
			UserData<T> data = null;
			if (defaultInstance instanceof Message) {
				// A new converter is built for each event from the default instance, so it knows
				// the message type.
				ProtocolBufferConverter conv = new ProtocolBufferConverter((Message) defaultInstance);
				data = conv.deserialize(newState.getWireSchema().toStringUtf8(),
					ByteBuffer.wrap(newState.getPayload().toByteArray()));
			}
			else if (defaultInstance instanceof Document) {
				try {
					// Bytes are decoded as UTF-8, matching how syncTaskMetadataIntoSpec writes
					// XML.
					data = new UserData<T>((T) xmlBuilder.build(new InputStreamReader(newState.getPayload().newInput(), charset)), Document.class);
				} catch (ParsingException ex) {
					throw new BusException("This bus expects XML payloads, but there was a parsing error:" + ex.getMessage(), ex);
				} catch (IOException ex) {
					throw new BusException("This bus expects XML payloads, but there was an error reading the input:"
						+ ex.getMessage(), ex);
				}
			}

			// The task name comes from the event's scope, not from the payload.
			return new RSBEvent(this, taskNameFromRSBEvent(event), id, orig, stat,
				newState.getSerial(), data.getData());
		} catch (ConversionException ex) {
			throw new BusException("Failed to unpack RSB event", ex);
		}
	}

	/**
	 * Syncs state, origin, serial number, and payload into a copy of the given holder.
	 * Preserves all other fields in the holder.
	 *
	 * @param state the task state to set
	 * @param serial the serial number to set
	 * @param payload the payload to serialize into the holder
	 * @param specification the holder to copy
	 * @return the updated holder
	 */
	protected TaskStateType.TaskState syncTaskMetadataIntoSpec(TaskState state, int serial, T payload,
		TaskStateType.TaskState specification) throws TaskCommunicationException {
		// tunnel arbitrary payload as byte stream.
		try {
			ByteString ser;
			String wireSchema;
			if (defaultInstance instanceof Message) {
				ProtocolBufferConverter conv = new ProtocolBufferConverter((Message) defaultInstance);
				WireContents<ByteBuffer> contents = conv.serialize(payload.getClass(), payload);
				ser = ByteString.copyFrom(contents.getSerialization().array());
				wireSchema = contents.getWireSchema();
			}
			else if (defaultInstance instanceof Document) {
				// XML payloads are transported as utf-8 encoded strings
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					Serializer xmlSerializer = new Serializer(out, "utf-8");
					xmlSerializer.write((Document) payload);
					xmlSerializer.flush();
				} catch (UnsupportedEncodingException ex) {
					throw new TaskCommunicationException("Whoa, utf-8 encoding missing! This should not be possible.",
						ex);
				} catch (IOException ex) {
					throw new TaskCommunicationException("Cannot serialize XML data: " + ex.getMessage(), ex);
				}
				ser = ByteString.copyFrom(out.toByteArray());
				// Fixed schema name for XML. The receiver does not read it and picks the decoder
				// from its own default instance.
				wireSchema = "utf-8-string";
			}
			else {
				throw new TaskCommunicationException("Unsupported payload type, no converter available: "
					+ defaultInstance.getClass());
			}
			// Ordinal mapping mirrors unpack. buildPartial skips the required-field check, so the
			// merged holder is returned even if fields are still unset.
			specification = specification.toBuilder()
				/* update these */
				.setState(TaskStateType.TaskState.State.values()[state.ordinal()])
				.setOrigin(TaskStateType.TaskState.Origin.values()[origin.ordinal()])
				.setSerial(serial)
				/* update payload descriptor */
				.setWireSchema(ByteString.copyFromUtf8(wireSchema))
				/* update payload */
				.setPayload(ser)
				/* return merged object */
				.buildPartial();
			return specification;
		} catch (ConversionException ex) {
			throw new TaskCommunicationException("Could not serialize task state into data holder",
				ex);
		}
	}

	/**
	 * Stores the task ID of the given notification in the event's meta data.
	 *
	 * @param newState the notification carrying the task ID
	 * @param event the event to annotate
	 */
	protected void syncID(TaskChangeNotification<T> newState, Event event) {
		// Read back under the same key in unpack.
		event.getMetaData().setUserInfo("xtt:id", newState.getID());
	}

	/**
	 * Takes the last super scope, excluding the scope itself. For the root scope the list is empty
	 * and get throws IndexOutOfBoundsException.
	 */
	protected static String taskNameFromScope(Scope scope) {
		List<Scope> supers = scope.superScopes(false);
		return supers.get(supers.size() - 1).toString();
	}

	protected static String taskNameFromRSBEvent(Event event) {
		return taskNameFromScope(
			event.getScope());
	}
}

/*
 * Maps TaskState to and from the value attribute of a STATUS element under the root, in the same
 * way as the origin adapter. Each adapt on a ParentNode also appends a timestamp: under a
 * TIMESTAMP element of the root it adds a child in the xtt namespace, named by the state and
 * holding the current time. Repeated adapts add one child per call, which keeps a history of
 * states. Adapting without a target document is unsupported.
 */
package de.melvodex.agai.xtt.xop;

import de.melvodex.agai.xml.ElementAttrSplice;
import de.melvodex.agai.xml.EnumConverter;
import de.melvodex.agai.xml.NonEmptyString;
import de.melvodex.agai.xml.TypeConverter;
import de.melvodex.agai.xml.transport.TemplateTransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xtt.TaskState;

import net.sf.xcf.event.XcfEvent;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParentNode;

import org.jaxen.JaxenException;
import org.jaxen.XPath;
import org.jaxen.xom.XOMXPath;

public class TaskStateTransport extends TemplateTransportAdapter<TaskState, String> {

	public static final String STATUS_TAG = "STATUS";
	public static final String TIMESTAMP_TAG = "TIMESTAMP";
	public static final String VALUE_ATTR = "value";
	/**
	 * This path selects STATUS children of the root that carry a value attribute.
	 */
	public static final String STATUS_XPATH = "/*/" + STATUS_TAG + "[@" + VALUE_ATTR + "]";

	public static final String NAMESPACE = "http://xcf.sf.net/xtt";
	public static final String NS_PREFIX = "xtt";
	/**
	 * One static converter serves both the template adapter and timestamp, so the timestamp
	 * element names match the state strings written to STATUS.
	 */
	private static final TypeConverter<TaskState, String> STATE_CONVERTER = new EnumConverter<TaskState>(
			TaskState.class);

	public TaskStateTransport() throws JaxenException {
		super(new Document(new Element(STATUS_TAG)), new XOMXPath("/*/" + STATUS_TAG), new ElementAttrSplice(STATUS_TAG,
				VALUE_ATTR), STATE_CONVERTER, new NonEmptyString(), null, TaskState.class);
	}

	public final TaskState unpack(XcfEvent ev) throws TransportConversionException {
		return unpack(ev.getData().getDocument());
	}

	public final XcfEvent adapt(XcfEvent ev, TaskState state) throws TransportConversionException {
		adapt(ev.getData().getDocument(), state);
		return ev;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             always, a document with root tag is required
	 */
	@Override
	public Document adapt(TaskState state) {
		// A timestamp needs an existing root element, so building a document from the state alone
		// is refused.
		throw new UnsupportedOperationException("Document with root tag required.");
	}

	@Override
	public ParentNode adapt(ParentNode target, TaskState state) {
		// The timestamp is written before the status value, on the document that owns target,
		// wherever target sits in it.
		timestamp(target.getDocument(), state);
		return super.adapt(target, state);
	}

	@Override
	public ParentNode adapt(ParentNode context, XPath path, TaskState state) throws TransportConversionException {
		timestamp(context.getDocument(), state);
		return super.adapt(context, path, state);
	}

	private static Document timestamp(Document document, TaskState taskState) {
		Element root = document.getRootElement();
		// The prefix is declared on the root so that the xtt: timestamp children can use the
		// shared declaration.
		root.addNamespaceDeclaration(NS_PREFIX, NAMESPACE);
		// getElement reuses an existing TIMESTAMP child, so the root keeps a single container.
		Element parent = getElement(document.getRootElement(), TIMESTAMP_TAG);

		String name = STATE_CONVERTER.toTransport(taskState);
		// For example, a call at 5000 ms appends an element named xtt: followed by the state
		// string, with value="5000".
		Long value = System.currentTimeMillis();

		Element tsElem = new Element(NS_PREFIX + ':' + name, NAMESPACE);
		tsElem.addAttribute(new Attribute(VALUE_ATTR, value.toString()));
		// Each call appends and never replaces, so TIMESTAMP gains one child per adapt.
		parent.appendChild(tsElem);
		return document;
	}

	private static Element getElement(Element parent, String name) {
		// The first call creates the child, with no namespace, and later calls return that same
		// element.
		Element e = parent.getFirstChildElement(name);
		if (e == null) {
			e = new Element(name);
			parent.appendChild(e);
		}
		return e;
	}
}

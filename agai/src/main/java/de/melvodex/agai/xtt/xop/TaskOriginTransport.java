/*
 * Maps the TaskOrigin enum to and from the origin attribute of a STATUS element under the document
 * root by configuring the generic template adapter. The adapter is given a STATUS element, a path
 * selecting STATUS children of the root, an attribute splice, an enum converter and a
 * NonEmptyString. The XcfEvent overloads work on the event's data document.
 */
package de.melvodex.agai.xtt.xop;

import de.melvodex.agai.xml.ElementAttrSplice;
import de.melvodex.agai.xml.EnumConverter;
import de.melvodex.agai.xml.NonEmptyString;
import de.melvodex.agai.xml.transport.TemplateTransportAdapter;
import de.melvodex.agai.xml.transport.TransportConversionException;
import de.melvodex.agai.xtt.TaskOrigin;

import net.sf.xcf.event.XcfEvent;

import nu.xom.Document;
import nu.xom.Element;

import org.jaxen.JaxenException;
import org.jaxen.xom.XOMXPath;

public class TaskOriginTransport extends TemplateTransportAdapter<TaskOrigin, String> {

	public static final String STATUS_TAG = "STATUS";
	public static final String ORIGIN_ATTR = "origin";
	/**
	 * This path matches only STATUS children of the root that carry an origin attribute.
	 */
	public static final String ORIGIN_XPATH = "/*/" + STATUS_TAG + "[@" + ORIGIN_ATTR + "]";

	public TaskOriginTransport() throws JaxenException {
		super(new Document(new Element(STATUS_TAG)), new XOMXPath("/*/" + STATUS_TAG), new ElementAttrSplice(STATUS_TAG,
				ORIGIN_ATTR), new EnumConverter<TaskOrigin>(TaskOrigin.class), new NonEmptyString(), null,
				TaskOrigin.class);
	}

	public final TaskOrigin unpack(XcfEvent ev) throws TransportConversionException {
		return unpack(ev.getData().getDocument());
	}

	public final XcfEvent adapt(XcfEvent ev, TaskOrigin name) throws TransportConversionException {
		// The result of adapt is discarded, and the event itself is returned so calls can be
		// chained.
		adapt(ev.getData().getDocument(), name);
		return ev;
	}
}

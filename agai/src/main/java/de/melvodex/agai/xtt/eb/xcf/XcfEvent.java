/*
 * Immutable task change notification carrying an XOPData payload: the package-private constructor
 * fixes origin, state, payload, id, serial and removal flag, and the getters return those values
 * unchanged. Task name and throwable are not stored but derived from the payload on each call, the
 * name from the root element and the throwable via ExceptionTransport.
 */
package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.tools.ExceptionTransport;
import de.melvodex.agai.xtt.TaskOrigin;
import de.melvodex.agai.xtt.TaskState;
import de.melvodex.agai.xtt.eb.TaskBus;
import de.melvodex.agai.xtt.eb.TaskChangeNotification;

import java.util.logging.Logger;

import net.sf.xcf.transport.XOPData;

public class XcfEvent implements TaskChangeNotification<XOPData> {
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(XcfEvent.class
			.getName());

	private final TaskBus<XOPData> bus;
	private final TaskOrigin origin;
	private final TaskState state;
	private final XOPData data;
	private final String id;
	private final int serial;
	private final boolean removal;

	XcfEvent(TaskBus<XOPData> bus, TaskOrigin origin, TaskState state,
			XOPData data, String id, int serial, boolean removal) {
		this.bus = bus;
		this.origin = origin;
		this.state = state;
		this.data = data;
		this.id = id;
		this.serial = serial;
		this.removal = removal;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public XOPData getSpecification() {
		return data;
	}

	@Override
	public TaskOrigin getOrigin() {
		return origin;
	}

	@Override
	public int getSerial() {
		return serial;
	}

	@Override
	public TaskState getState() {
		return state;
	}

	@Override
	public String getTaskName() {
		// Uses the local name, so a root element written as <ns:goto> yields "goto" without its
		// prefix.
		return data.getDocument().getRootElement().getLocalName();
	}

	@Override
	public Throwable getThrowable() {
		return ExceptionTransport.parseException(data);
	}

	@Override
	public boolean isRemoval() {
		return removal;
	}

	
	@Override
	public String toString() {
		// Appends the full payload text, so the string's length grows with the specification
		// document.
		return "XcfEvent[id=" + id + ", state=" + state 
			+ ", origin=" + origin + ", serial=" + serial
			+ ", spec=" + data.getDocumentAsText()
			+ "]";
	}
}

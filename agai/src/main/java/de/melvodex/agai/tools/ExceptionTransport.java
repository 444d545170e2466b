package de.melvodex.agai.tools;

import java.lang.reflect.Constructor;

import net.sf.xcf.transport.XOPData;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Nodes;
import nu.xom.ParentNode;
import nu.xom.Text;
import nu.xom.XPathContext;

/**
 * This class allows to transport Java Throwables via XCF.
 * It transports an XML description of the Throwable over the wire
 * instead of the Throwable itself.
 */
public class ExceptionTransport {
	private static final String XCF_NS = "http://xcf.sourceforge.net/";
	private static final String XPATH_EXC = "//xcf:exception";
	private static final String PREFIX = "xcf";
	private static final String BASE_NAME = "exception";
	private static final String BASE_QNAME = PREFIX + ":" + BASE_NAME;
	private static final String TYPE_NAME = "type";
	private static final String TYPE_QNAME = PREFIX + ":" + TYPE_NAME;
	private static final String MESSAGE_NAME = "msg";
	private static final String MESSAGE_QNAME = PREFIX + ":" + MESSAGE_NAME;
	private static final String BACKTRACE_NAME = "backtrace";
	private static final String BACKTRACE_QNAME = PREFIX + ":" + BACKTRACE_NAME;
	private static final String TRACE_ELEMENT_NAME = "element";
	private static final String TRACE_ELEMENT_QNAME = PREFIX + ":" + TRACE_ELEMENT_NAME;
	private static final String TRACE_CLASS_NAME = "type";
	private static final String TRACE_CLASS_QNAME = PREFIX + ":" + TRACE_CLASS_NAME;
	private static final String TRACE_METHOD_NAME = "method";
	private static final String TRACE_METHOD_QNAME = PREFIX + ":" + TRACE_METHOD_NAME;
	private static final String TRACE_FILE_NAME = "file";
	private static final String TRACE_FILE_QNAME = PREFIX + ":" + TRACE_FILE_NAME;
	private static final String TRACE_LINE_NAME = "line";
	private static final String TRACE_LINE_QNAME = PREFIX + ":" + TRACE_LINE_NAME;
	private static final String TRACE_NATIVE_NAME = "native";
	private static final String TRACE_NATIVE_QNAME = PREFIX + ":" + TRACE_NATIVE_NAME;
	private static final String CAUSE_NAME = "cause";
	private static final String CAUSE_QNAME = PREFIX + ":" + CAUSE_NAME;
	

	/** 
	 * Serialize a Throwable into XML.
	 * @param parent Document or Element where serialized Exception
	 * 		    will be appended; for a Document its root Element is used
	 * @param t Throwable to serialize
	 */
	public static void serializeException(ParentNode parent, Throwable t) {
		// A Document is redirected to its root element so the exception is appended inside it.
		if(parent instanceof Document)
			parent = ((Document)parent).getRootElement();
		serializeException((Element)parent,t);
	}
	
	/**
	 * Serialize a Throwable into XML.
	 * @param parent Parent Element where serialized Exception 
	 * 		    will be appended as last child
	 * @param t Throwable to serialize 
	 */
	public static void serializeException(Element parent, Throwable t) {
		Element exception = new Element(BASE_QNAME, XCF_NS);
		Element type = new Element(TYPE_QNAME, XCF_NS);
		type.appendChild(new Text(t.getClass().getName()));
		Element msg = new Element(MESSAGE_QNAME, XCF_NS);
		// A null exception message is passed straight to Text.
		msg.appendChild(new Text(t.getMessage()));
		Element backtrace = new Element(BACKTRACE_QNAME, XCF_NS);
		for(StackTraceElement ste : t.getStackTrace()) {
			Element e = new Element(TRACE_ELEMENT_QNAME, XCF_NS);
			e.addAttribute(new Attribute(TRACE_CLASS_QNAME, 
					XCF_NS, ste.getClassName()));
			e.addAttribute(new Attribute(TRACE_METHOD_QNAME, 
					XCF_NS, ste.getMethodName()));
			e.addAttribute(new Attribute(TRACE_NATIVE_QNAME, 
					XCF_NS, Boolean.toString(ste.isNativeMethod())));
			// File and line are written only for non-native frames; parsing relies on their
			// absence for native ones. A frame without source file information has no file.
			if(!ste.isNativeMethod()) {
				if(ste.getFileName() != null)
					e.addAttribute(new Attribute(TRACE_FILE_QNAME, 
							XCF_NS, ste.getFileName()));
				e.addAttribute(new Attribute(TRACE_LINE_QNAME, 
						XCF_NS, Integer.toString(ste.getLineNumber())));
			}
			backtrace.appendChild(e);
		}
		exception.appendChild(type);
		exception.appendChild(msg);
		exception.appendChild(backtrace);
		// Causes are nested recursively inside an xcf:cause element, and parseException reads them
		// back the same way.
		if(t.getCause() != null) {
			Element cause = new Element(CAUSE_QNAME, XCF_NS);
			serializeException(cause, t.getCause());
			exception.appendChild(cause);
		}
		parent.appendChild(exception);
	}
	
	/**
	 * Parses a Throwable description from XML. 
	 * The first xcf:exception Element will
	 * be searched inside the XOPData's associated Document.
	 * 
	 * @param data XOPData containing XML description of a Throwable
	 * @return Throwable or subclass it was serialized from or null
	 * 			 if no exception Element was found
	 * @throws IllegalArgumentException if the Document of data is null
	 */
	public static Throwable parseException(XOPData data) {
		Document d = data.getDocument();
		if(d == null)
			throw new IllegalArgumentException
			("XOPData object has null Document");
		
		XPathContext xpc = new XPathContext();
		xpc.addNamespace(PREFIX, XCF_NS);
		// Searches the whole document and uses only the first match in document order, which is
		// the outermost exception.
		Nodes nodes = d.query(XPATH_EXC, xpc);
		if (nodes.size()==0)
			return null;
		
		return parseException((Element)nodes.get(0));
	}


	/**
	 * Parses a Throwable description from XML.
	 *
	 * @param parent parent Element to parse; must be an xcf:exception
	 * 			Element or have one as a child
	 * @return Throwable or subclass it was serialized from
	 * @throws IllegalArgumentException if parent is not an xcf:exception
	 * 			Element and has none as a child
	 */
	public static Throwable parseException(Element parent) {
		// An xcf:cause wrapper is not itself an exception element, so its child xcf:exception is
		// taken instead.
		if(!parent.getNamespaceURI().equals(XCF_NS)
		|| !parent.getQualifiedName().equals(BASE_QNAME))
			parent = parent.getFirstChildElement(BASE_NAME, XCF_NS);
		if(parent == null)
			throw new IllegalArgumentException
			("parent must be xcf:exception or have one as a child");
		
		// The type and msg children are required; a missing one fails here.
		String type = parent.getFirstChildElement(TYPE_NAME, XCF_NS).getValue();
		String msg = parent.getFirstChildElement(MESSAGE_NAME, XCF_NS).getValue();
		
		Throwable t = null, cause = null;
		// Parse also sub-exceptions
		Element causeE = parent.getFirstChildElement(CAUSE_NAME, XCF_NS);
		// The cause is rebuilt first so it can be passed into the constructor of the outer
		// Throwable.
		if(causeE != null)
				cause = parseException(causeE);
		try {
			// only Throwable types received from the wire are instantiated
			Class tClass = Class.forName(type, false, ExceptionTransport.class.getClassLoader());
			if (!Throwable.class.isAssignableFrom(tClass))
				throw new ClassCastException(type);
			// Only types with a (String, Throwable) constructor are recreated; anything else,
			// including failed lookups, becomes a plain Exception keeping message and cause.
			Constructor c = tClass.getConstructor(String.class, Throwable.class);
			t = (Throwable)c.newInstance(msg, cause);
		} catch(Exception ex) {
			t = new Exception(msg,cause);
		}
		
		Element backtraceE = parent.getFirstChildElement(BACKTRACE_NAME, XCF_NS);
		if(backtraceE != null) {
			Elements 
			traceElements = backtraceE.getChildElements(TRACE_ELEMENT_NAME,XCF_NS);
			if(traceElements.size() > 0) {
				StackTraceElement[] stes = new StackTraceElement[traceElements.size()];
				for(int i=0; i<traceElements.size(); i++) {
					Element e = traceElements.get(i);
					String steType = e.getAttributeValue(TRACE_CLASS_NAME, XCF_NS);
					String steMethod = e.getAttributeValue(TRACE_METHOD_NAME, XCF_NS);
					String steNative = e.getAttributeValue(TRACE_NATIVE_NAME, XCF_NS);
					String steFile = e.getAttributeValue(TRACE_FILE_NAME, XCF_NS);
					String steLine = e.getAttributeValue(TRACE_LINE_NAME, XCF_NS);
					
					// -2 is the StackTraceElement convention for a native method; it also applies
					// when the line attribute is missing.
					int lineNumber =  -2;
					if (steLine != null && !Boolean.parseBoolean(steNative)) {
						lineNumber = Integer.parseInt(steLine);
					}
					stes[i] = new StackTraceElement(steType, steMethod, steFile, lineNumber);
				}
				// The serialized backtrace replaces the one filled in at construction, so the
				// trace shows where the original was thrown.
				t.setStackTrace(stes);
			}
		}
		return t;
	}
}

/*
 * A TransportContext backed by a HashMap: put returns the previous binding, a null name is
 * allowed, and access is not synchronized.
 */
package de.melvodex.agai.xml.transport;

import java.util.HashMap;
import java.util.Map;

public class SimpleTransportContext implements TransportContext {
	private final Map<String,Object> variableMap = new HashMap<String,Object>();
	public Object get(String name) {
		return variableMap.get(name);
	}

	public Object put(String name, Object value) {
		return variableMap.put(name, value);
	}
	
	
}

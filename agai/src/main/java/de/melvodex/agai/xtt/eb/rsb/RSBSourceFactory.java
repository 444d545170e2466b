/*
 * Builds RSB task buses from a bus configuration. The configured channel becomes the RSB scope,
 * and a default instance of the value class tells the bus whether payloads are protobuf messages
 * or XML documents. The requested bus type then selects a client or server bus.
 */
package de.melvodex.agai.xtt.eb.rsb;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.eb.BusFactory;
import de.melvodex.agai.eb.EventBus;
import de.melvodex.agai.eb.SourceFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import nu.xom.Document;
import nu.xom.Element;

import rsb.Scope;

public class RSBSourceFactory
	implements SourceFactory {

	private static final Logger logger = Logger.getLogger(RSBSourceFactory.class.getName());

	@Override
	public String getType() {
		return "rsb";
	}

	@SuppressWarnings("unchecked")
	@Override
	public <V, B> B createBus(BusFactory.Config conf,
		EventBus.BusType type, Class<B> busClass,
		Class<V> valueClass) throws BusException {
		// The channel has no fallback, so a configuration without one is rejected.
		String scope = conf.get(BusFactory.Config.Attribute.channel, null);
		if (scope == null) {
			throw new BusException("No scope configured in " + conf);
		}
		// RSB scopes are absolute, so "robot/tasks" becomes "/robot/tasks".
		if (!scope.startsWith("/")) {
			scope = "/" + scope;
		}
		// Both fall back to the configuration name; here the selector only names the XML root
		// element, and the message type only appears in error texts.
		String selector = conf.get(BusFactory.Config.Attribute.selector, conf.getName());
		String messageType = conf.get(BusFactory.Config.Attribute.type, conf.getName());
		Object defaultInstance = null;
		try {
			// For XML buses, a configuration named "greet" without a selector yields a document
			// whose root is an empty element named greet; RSBBaseBus checks for Document to set up
			// its XML parser.
			if (valueClass == Document.class) {
				defaultInstance = new Document(new Element(selector));
			}
			else {
				// Other value classes need a static no-argument getDefaultInstance, as generated
				// protobuf classes have; invoke receives null because the method is static.
				Method create = valueClass.getMethod("getDefaultInstance");
				defaultInstance = create.invoke(null);
			}
		} catch (IllegalAccessException ex) {
			throw new BusException("Access to message type class " + messageType
				+ " not permitted. For bus " + conf.getName(), ex);
		} catch (InvocationTargetException ex) {
			throw new BusException("Access to message type class " + messageType
				+ " not permitted. For bus " + conf.getName(), ex);
		} catch (NoSuchMethodException ex) {
			throw new BusException("Message type class " + messageType
				+ " has no defaultInstance method -- is it not a "
				+ "protocol buffer class? For bus " + conf.getName(), ex);
		} catch (SecurityException ex) {
			throw new BusException("Access to message type class " + messageType
				+ " not permitted. For bus " + conf.getName(), ex);
		} catch (IllegalArgumentException ex) {
			throw new BusException("Could not create default instance of message type"
				+ messageType
				+ " for bus " + conf.getName(), ex);
		} catch (ClassCastException ex) {
			throw new BusException("Created message instance could not be cast to protobuf.Message. For bus "
				+ conf.getName(), ex);
		}
		switch (type) {
			case TaskClient:

				// The cast to B is unchecked, so a busClass that does not fit only fails where the
				// caller uses the result.
				return (B) new RSBTaskClientBus(new Scope(scope), defaultInstance);
			case TaskServer:
				return (B) new RSBTaskServerBus(new Scope(scope), defaultInstance);
		}
		// Reached for every bus type other than TaskClient and TaskServer.
		throw new BusException("Bus type " + type + " not supported");
	}
}

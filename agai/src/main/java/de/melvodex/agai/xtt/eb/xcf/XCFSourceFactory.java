/*
 * Builds XCF-backed buses from a bus configuration and accepts only nu.xom.Document values. The
 * channel attribute names the active memory. Task client and task server types get task buses, and
 * every other type gets a plain event bus.
 */
package de.melvodex.agai.xtt.eb.xcf;

import de.melvodex.agai.eb.BusException;
import de.melvodex.agai.eb.BusFactory;
import de.melvodex.agai.eb.EventBus;
import de.melvodex.agai.eb.SourceFactory;

import nu.xom.Document;

public class XCFSourceFactory implements SourceFactory {

    @Override
    public <V, B> B createBus(BusFactory.Config conf, EventBus.BusType type, Class<B> c, Class<V> valueType) throws BusException {
        if (valueType != Document.class) {
            throw new IllegalArgumentException("Only nu.xom.Document is currently supported as the value type");
        }
        // A missing channel is a configuration error and raises BusException before any bus is
        // built.
        String memory = conf.get(BusFactory.Config.Attribute.channel, null);
        if (memory == null) {
            throw new BusException("No memory configured for source.");
        }
        // The selector attribute falls back to the configuration's name, and the task buses use it
        // as the task name in their XPath.
        String messageType = conf.get(BusFactory.Config.Attribute.selector, conf.getName());
        switch (type) {
            case TaskClient:
                return (B) (new XcfTaskClientBus(memory, messageType));
            case TaskServer:
                return (B) (new XcfTaskServerBus(memory, messageType));
            default:
                // The plain event bus gets the whole configuration and reads its own selector from
                // it.
                return (B) new XcfEventBus(type, memory, conf);
        }
    }

    @Override
    public String getType() {
        return "xcf";
    }
}

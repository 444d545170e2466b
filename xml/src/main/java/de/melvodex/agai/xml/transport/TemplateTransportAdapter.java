package de.melvodex.agai.xml.transport;

import de.melvodex.agai.xml.TypeConverter;
import de.melvodex.agai.xml.ValuePolicy;
import de.melvodex.agai.xml.ValueSplice;

import nu.xom.Document;
import nu.xom.Node;
import nu.xom.ParentNode;

import org.jaxen.JaxenException;
import org.jaxen.XPath;

/**
 * Adapter that keeps a value at the node a path selects. Where the target has no such node, a
 * copy of the template's root element is grafted under the target's root element first. The
 * splice reads and writes the transport form, and the converter turns it into the value.
 *
 * @param <T> value type
 * @param <O> transport type
 */
public class TemplateTransportAdapter<T, O> extends AbstractTransportAdapter<T> {

    private final Document template;
    private final XPath path;
    private final ValueSplice<O> splice;
    private final TypeConverter<T, O> converter;
    private final ValuePolicy<O> transportPolicy;
    private final ValuePolicy<T> valuePolicy;

    public TemplateTransportAdapter(Document template, XPath path, ValueSplice<O> splice,
            TypeConverter<T, O> converter, ValuePolicy<O> transportPolicy, ValuePolicy<T> valuePolicy,
            Class<T> type) {
        super(type);
        this.template = template;
        this.path = path;
        this.splice = splice;
        this.converter = converter;
        this.transportPolicy = transportPolicy;
        this.valuePolicy = valuePolicy;
    }

    /**
     * Returns the node the splice wrote to.
     */
    @Override
    public ParentNode adapt(ParentNode target, T value) {
        // The path is evaluated against the whole document of target, not against target itself,
        // so target must be attached to a Document.
        Document doc = target.getDocument();
        try {
            // Grafting only when nothing matches makes a repeated adapt overwrite the existing
            // node instead of adding a second copy.
            if (path.selectSingleNode(doc) == null) {
                // A copy is needed because the template root already has its Document as parent.
                // Copying also leaves the template unchanged for later calls.
                doc.getRootElement().appendChild(template.getRootElement().copy());
            }
            // The path is selected again after grafting. It must select a ParentNode, so a path to
            // an attribute or text node fails the cast.
            return splice.assignTo((ParentNode) path.selectSingleNode(doc), converter.toTransport(value));
        } catch (JaxenException ex) {
            throw new IllegalArgumentException("Could not traverse path " + path + " in " + doc, ex);
        }
    }

    /**
     * Where the path selects nothing, the splice refuses the missing node.
     */
    @Override
    public T unpack(Node data) throws TransportConversionException {
        try {
            // The path is evaluated relative to data. Where it selects nothing, null reaches the
            // splice.
            O transport = splice.extract((Node) path.selectSingleNode(data), transportPolicy);
            return converter.fromTransport(transport, valuePolicy);
        } catch (JaxenException ex) {
            throw new TransportConversionException("Could not traverse path " + path + " from " + data, ex);
        }
    }
}

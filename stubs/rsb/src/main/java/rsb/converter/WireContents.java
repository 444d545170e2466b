/* Stand-in for RSB, written for this project: serialized data and the schema that names its encoding. */
package rsb.converter;

public class WireContents<T> {

    private final T serialization;
    private final String wireSchema;

    public WireContents(T serialization, String wireSchema) {
        this.serialization = serialization;
        this.wireSchema = wireSchema;
    }

    public T getSerialization() {
        return serialization;
    }

    public String getWireSchema() {
        return wireSchema;
    }
}

/*
 * Stand-in for RSB, written for this project: converts the messages of one protocol buffer type to
 * and from their bytes. The wire schema is the full name of the message type.
 */
package rsb.converter;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.nio.ByteBuffer;

public class ProtocolBufferConverter<M extends Message> {

    private final M defaultInstance;

    public ProtocolBufferConverter(M defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    public Class<?> getDataType() {
        return defaultInstance.getClass();
    }

    /**
     * The full name with no leading dot, unlike RSB, which prefixes one.
     */
    public String getWireSchema() {
        return defaultInstance.getDescriptorForType().getFullName();
    }

    public WireContents<ByteBuffer> serialize(Class<?> type, Object data) throws ConversionException {
        if (!getDataType().isInstance(data)) {
            throw new ConversionException("Cannot serialize " + type + " as " + getWireSchema());
        }
        return new WireContents<ByteBuffer>(ByteBuffer.wrap(((Message) data).toByteArray()), getWireSchema());
    }

    @SuppressWarnings("unchecked")
    public UserData<M> deserialize(String wireSchema, ByteBuffer bytes) throws ConversionException {
        if (!getWireSchema().equals(wireSchema)) {
            throw new ConversionException("Wire schema " + wireSchema + " is not " + getWireSchema());
        }
        try {
            return new UserData<M>((M) defaultInstance.getParserForType().parseFrom(bytes), getDataType());
        } catch (InvalidProtocolBufferException ex) {
            throw new ConversionException("Cannot parse " + getWireSchema(), ex);
        }
    }
}

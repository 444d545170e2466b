/* Stand-in for RSB, written for this project: the converters the bus uses, by data type. */
package rsb.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultConverterRepository {

    private static final DefaultConverterRepository instance = new DefaultConverterRepository();

    private final Map<Class<?>, ProtocolBufferConverter<?>> converters =
            new ConcurrentHashMap<Class<?>, ProtocolBufferConverter<?>>();

    public static DefaultConverterRepository getDefaultConverterRepository() {
        return instance;
    }

    public void addConverter(ProtocolBufferConverter<?> converter) {
        converters.put(converter.getDataType(), converter);
    }

    /**
     * Returns the converter for the type, or null if there is none.
     */
    public ProtocolBufferConverter<?> getConverter(Class<?> type) {
        return converters.get(type);
    }
}

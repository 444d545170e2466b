package de.melvodex.agai.xml.transport;

/**
 * Thrown when a value cannot be converted to or from its XML representation.
 */
public class TransportConversionException extends Exception {

    /**
     * As a checked exception, every unpack caller must handle or declare it.
     */
    public TransportConversionException(String message) {
        super(message);
    }

    public TransportConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}

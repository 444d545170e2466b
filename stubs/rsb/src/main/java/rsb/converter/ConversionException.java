/* Stand-in for RSB, written for this project: data could not be converted to or from its wire form. */
package rsb.converter;

import rsb.RSBException;

public class ConversionException extends RSBException {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}

/* Stand-in for RSB, written for this project: the base of the bus's checked exceptions. */
package rsb;

public class RSBException extends Exception {

    public RSBException(String message) {
        super(message);
    }

    public RSBException(String message, Throwable cause) {
        super(message, cause);
    }
}

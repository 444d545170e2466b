/* Stand-in for RSB, written for this project: a participant could not be activated. */
package rsb;

public class InitializeException extends RSBException {

    public InitializeException(String message) {
        super(message);
    }
}

/* Stand-in for RSB, written for this project: base class of event handlers. */
package rsb;

public abstract class AbstractEventHandler implements Handler {
}

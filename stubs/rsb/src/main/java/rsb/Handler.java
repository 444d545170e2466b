/* Stand-in for RSB, written for this project: receives the events of a listener. */
package rsb;

public interface Handler {

    void handleEvent(Event event);
}

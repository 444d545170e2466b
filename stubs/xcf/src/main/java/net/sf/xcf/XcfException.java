/* Stand-in for XCF, written for this project: the base of the middleware's checked exceptions. */
package net.sf.xcf;

public class XcfException extends Exception {

    public XcfException(String message) {
        super(message);
    }

    public XcfException(String message, Throwable cause) {
        super(message, cause);
    }
}

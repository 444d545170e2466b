/* Stand-in for XCF, written for this project: no memory server could be reached. */
package net.sf.xcf;

public class InitializeException extends XcfException {

    public InitializeException(String message, Throwable cause) {
        super(message, cause);
    }
}

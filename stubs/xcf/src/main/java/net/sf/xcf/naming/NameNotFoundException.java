/* Stand-in for XCF, written for this project: the memory server hosts no memory of that name. */
package net.sf.xcf.naming;

import net.sf.xcf.XcfException;

public class NameNotFoundException extends XcfException {

    public NameNotFoundException(String message) {
        super(message);
    }
}

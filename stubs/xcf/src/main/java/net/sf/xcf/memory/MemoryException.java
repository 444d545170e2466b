/* Stand-in for XCF, written for this project: a memory operation failed. */
package net.sf.xcf.memory;

import net.sf.xcf.XcfException;

public class MemoryException extends XcfException {

    public MemoryException(String message) {
        super(message);
    }
}

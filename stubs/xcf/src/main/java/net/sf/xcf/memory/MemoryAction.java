/* Stand-in for XCF, written for this project: what happened to a document; ALL matches every action. */
package net.sf.xcf.memory;

public enum MemoryAction {
    INSERT,
    REPLACE,
    REMOVE,
    QUERY,
    ALL
}

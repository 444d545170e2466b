/* Stand-in for XCF's pipeline framework (fts), written for this project: two values in one event. */
package net.sf.xcf.fts;

public class Pair<A, B> {

    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}

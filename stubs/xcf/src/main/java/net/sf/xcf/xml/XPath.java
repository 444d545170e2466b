/* Stand-in for XCF, written for this project: an XPath expression that selects memory documents. */
package net.sf.xcf.xml;

public class XPath {

    private final String expression;

    public XPath(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return expression;
    }
}

/* Stand-in for RSB, written for this project: a slash-separated path such as /robot/arm/. */
package rsb;

import java.util.ArrayList;
import java.util.List;

public class Scope {

    private final List<String> components = new ArrayList<String>();

    /**
     * Accepts any string, skipping empty parts; RSB rejects malformed scope strings instead.
     */
    public Scope(String scope) {
        for (String c : scope.split("/")) {
            if (!c.isEmpty()) {
                components.add(c);
            }
        }
    }

    private Scope(List<String> components) {
        this.components.addAll(components);
    }

    public Scope concat(Scope child) {
        Scope result = new Scope(components);
        result.components.addAll(child.components);
        return result;
    }

    /**
     * The scopes above this one, from the root down, and this one at the end if includeSelf.
     */
    public List<Scope> superScopes(boolean includeSelf) {
        List<Scope> result = new ArrayList<Scope>();
        int last = includeSelf ? components.size() : components.size() - 1;
        for (int i = 0; i <= last; i++) {
            result.add(new Scope(components.subList(0, i)));
        }
        return result;
    }

    /**
     * True for this scope and the scopes below it.
     */
    boolean contains(Scope other) {
        return other.toString().startsWith(toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("/");
        for (String c : components) {
            sb.append(c).append('/');
        }
        return sb.toString();
    }
}

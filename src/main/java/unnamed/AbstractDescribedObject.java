/*
 * Base for objects whose toString prints the runtime class name followed by describe() output in
 * parentheses.
 */
package unnamed;

public abstract class AbstractDescribedObject extends BaseObject implements Describable {

    private static final long serialVersionUID = 9044267456635152283L;

    @Override
    public String toString() {
        return this.getClass().getName() + "(" + describe() + ")";
    }

}

/*
 * Tagged-value base that adds no behavior of its own; each constructor passes its arguments
 * straight to the matching AbstractAnyTypeVariable constructor.
 */
package unnamed;

public abstract class AbstractTaggedValue extends AbstractAnyTypeVariable implements TaggedValue {

    public AbstractTaggedValue() {
    }

    public AbstractTaggedValue(Object val) {
        super(val);
    }

    public AbstractTaggedValue(Object val, Class declaredType, String name, String desc, int modifiers) {
        super(val, declaredType, name, desc, modifiers);
    }
}

/*
 * Holds a value together with the optional metadata it was created with; the constructors only
 * assign fields, and nothing here reads or checks them.
 */
package unnamed;

/**
 * A value of any type with the declared type, name, description and modifiers it was made with.
 */
public abstract class AbstractAnyTypeVariable {
    public Object value;
    public Class declaredType;
    public String name;
    public String desc;
    public int modifiers;

    public AbstractAnyTypeVariable() {
    }

    /**
     * declaredType, name and desc stay null, and modifiers stays 0.
     */
    public AbstractAnyTypeVariable(Object val) {
        this.value = val;
    }

    public AbstractAnyTypeVariable(Object val, Class declaredType, String name, String desc, int modifiers) {
        this.value = val;
        this.declaredType = declaredType;
        this.name = name;
        this.desc = desc;
        this.modifiers = modifiers;
    }
}

/*
 * Makes subclasses Serializable; the fixed serialVersionUID covers only this class.
 */
package unnamed;

import java.io.Serializable;

/**
 * Serializable base of AbstractDescribedObject.
 */
public abstract class BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;
}

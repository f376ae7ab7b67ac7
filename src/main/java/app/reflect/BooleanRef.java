/*
 * Holds one mutable boolean that can be shared and changed by reference.
 */
package app.reflect;

import java.io.Serializable;

public final class BooleanRef implements Serializable {
    public boolean element;

    public String toString() {
        return String.valueOf(this.element);
    }
}

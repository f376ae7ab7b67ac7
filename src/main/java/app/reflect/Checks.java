/*
 * Throws NullPointerException with a message built from the argument's name, such as "terms must
 * not be null", and does nothing otherwise.
 */
package app.reflect;

/**
 * Argument checks shared by the library pieces.
 */
public final class Checks {

    private Checks() {
    }

    public static void requireNonNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}

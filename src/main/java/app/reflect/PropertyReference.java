package app.reflect;

/**
 * Bit 0 of flags (value 1) goes to the superclass as a boolean and bit 1 (value 2) sets adapted;
 * for example, flags 3 sets both.
 */
public abstract class PropertyReference extends e_2 implements h2.f_2 {
    private final boolean adapted;

    public PropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.adapted = (flags & 2) == 2;
    }

    @Override
    public h2.a_2 a() {
        // An adapted reference answers a() with itself rather than with the superclass result.
        return this.adapted ? this : super.a();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PropertyReference) {
            PropertyReference propertyReference = (PropertyReference) obj;
            // hashCode uses three of these four values, so objects that are equal here always hash
            // alike.
            return g().equals(propertyReference.g()) && f().equals(propertyReference.f()) && h().equals(propertyReference.h()) && s_2.a(e(), propertyReference.e());
        } else if (obj instanceof h2.f_2) {
            // Any other h2.f_2 is compared against a(), using that object's own equals.
            return obj.equals(a());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (((g().hashCode() * 31) + f().hashCode()) * 31) + h().hashCode();
    }

    public String toString() {
        h2.a_2 reflected = a();
        // Only when a() returns this does the fixed fallback text appear.
        if (reflected != this) {
            return reflected.toString();
        }
        return "property " + f() + " (Kotlin reflection is not available)";
    }
}

/*
 * Tests PropertyReference through a small subclass whose reflected callable is injected. When
 * nothing is reflected, toString gives a fixed text. When the reflected callable is another
 * reference, toString gives that reference's text. Equality and hash follow the receiver, the name
 * and the signature derived from the name.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import kotlin.reflect.KCallable;
import kotlin.reflect.KProperty;

import org.junit.Test;

public class PropertyReferenceTest {

    static class Ref extends PropertyReference {
        private final KCallable reflected;

        Ref(Object receiver, String name, int flags, KCallable reflected) {
            // The signature is built from the name, so two Refs with different names also differ
            // in signature.
            super(receiver, String.class, name, "get" + name + "()I", flags);
            this.reflected = reflected;
        }

        @Override
        protected KCallable computeReflected() {
            // Returns the injected callable, which may be null or another Ref.
            return reflected;
        }

        @Override
        public boolean isLateinit() {
            return false;
        }

        @Override
        public boolean isConst() {
            return false;
        }

        @Override
        public KProperty.Getter getGetter() {
            return null;
        }
    }

    @Test
    public void aSyntheticJavaPropertyReferenceDescribesItselfAndOthersDelegateToTheReflectedOne() {
        Ref synthetic = new Ref("abc", "length", 2, null);
        assertEquals("property length (Kotlin reflection is not available)", synthetic.toString());
        // The second Ref reflects the first, so it prints the first Ref's text even though its own
        // name is size.
        assertEquals(synthetic.toString(), new Ref("abc", "size", 0, synthetic).toString());
    }

    @Test
    public void equalityFollowsOwnerNameSignatureAndReceiver() {
        Ref ref = new Ref("abc", "length", 2, null);
        Ref same = new Ref("abc", "length", 2, null);
        assertEquals(ref, same);
        // Equal references must also share a hash, or they would break hashed collections.
        assertEquals(ref.hashCode(), same.hashCode());
        // Only the receiver differs here; in the next check only the name and its signature
        // differ.
        assertNotEquals(ref, new Ref("xyz", "length", 2, null));
        assertNotEquals(ref, new Ref("abc", "size", 2, null));
    }
}

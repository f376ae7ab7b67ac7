/*
 * Checks SynchronizedPool through release and acquire alone. A pool of size 2 keeps two released
 * objects and refuses a third by returning false. It hands the objects back last-in first-out, and
 * returns null once it is empty. Releasing null, or an object the pool already holds, throws.
 */
package app.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SynchronizedPoolTest {

    @Test
    public void keepsAtMostItsSizeAndHandsBackWhatWasReleased() {
        SynchronizedPool pool = new SynchronizedPool(2);
        assertNull(pool.acquire());
        Object first = new Object();
        Object second = new Object();
        assertTrue(pool.release(first));
        assertTrue(pool.release(second));
        // The pool is already full at two, so this third release is refused and nothing is
        // displaced.
        assertFalse(pool.release(new Object()));
        assertSame(second, pool.acquire());
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void rejectsNullAndTheSameInstanceTwice() {
        SynchronizedPool pool = new SynchronizedPool(2);
        assertThrows(NullPointerException.class, () -> pool.release(null));
        Object instance = new Object();
        pool.release(instance);
        assertThrows(IllegalStateException.class, () -> pool.release(instance));
    }
}

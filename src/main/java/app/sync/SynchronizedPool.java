/*
 * Wraps SimplePool so acquire and release both run under one private lock.
 */
package app.sync;

import androidx.core.util.Pools;

import app.reflect.Checks;

public class SynchronizedPool extends Pools.SimplePool<Object> {

   /**
    * Both overridden methods share this lock, so concurrent acquire and release calls cannot
    * corrupt the pool.
    */
   private final Object lock = new Object();

   public SynchronizedPool(int maxPoolSize) {
       super(maxPoolSize);
   }

   @Override
   public boolean release(Object instance) {
      // Null is rejected before the lock is taken.
      Checks.requireNonNull(instance, "instance");
       synchronized (lock) {
           return super.release(instance);
       }
   }

   @Override
   public Object acquire() {
      synchronized (lock) {
        return super.acquire();
      }
   }

}

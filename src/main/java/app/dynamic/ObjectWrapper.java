/*
 * Declares the Binder interface for the dynamic object-wrapper descriptor. Its stub registers that
 * descriptor and turns an IBinder into an ObjectWrapper.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import ipc.RemoteStub;

public interface ObjectWrapper extends IInterface {

    public abstract static class ObjectWrapperStub
            extends RemoteStub
            implements ObjectWrapper {

        static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public ObjectWrapperStub() {
            super(DESCRIPTOR);
        }


        /**
         * A binder whose local interface for this descriptor is an ObjectWrapper is returned
         * directly. Any other binder is wrapped in ObjectWrapperProxy, and null yields null.
         */
        public static ObjectWrapper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) localInterface;
            } else {
                return new ObjectWrapperProxy(obj);
            }
        }

   }
}

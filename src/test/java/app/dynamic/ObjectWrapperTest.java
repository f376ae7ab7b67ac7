/*
 * Robolectric tests for the binder plumbing. asInterface must return a local stub itself, wrap any
 * other binder in a proxy that gives back that binder, and map null to null. A one-way call
 * through RemoteProxy must deliver the transaction code it was passed.
 */
package app.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ipc.RemoteProxy;

@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperTest {

    @Test
    public void asInterfaceReturnsTheLocalStubOrAProxyOverTheBinder() {
        // A stub whose dispatch handles nothing; the test only checks that the same object comes
        // back.
        ObjectWrapper.ObjectWrapperStub stub = new ObjectWrapper.ObjectWrapperStub() {
            @Override
            protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                return false;
            }
        };
        assertSame(stub, ObjectWrapper.ObjectWrapperStub.asInterface(stub));

        // A plain Binder has no local interface attached, so asInterface has to build a proxy
        // around it.
        Binder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapper.ObjectWrapperStub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperProxy);
        assertSame(remote, proxy.asBinder());

        assertNull(ObjectWrapper.ObjectWrapperStub.asInterface(null));
    }

    @Test
    public void aOneWayCallSendsTheCodeItIsGiven() {
        // A one-element array lets the anonymous Binder write the received code back to the test.
        int[] received = {0};
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                received[0] = code;
                return true;
            }
        };
        // The double-brace initializer makes the call from inside an anonymous RemoteProxy
        // subclass, right after it is constructed.
        new RemoteProxy(remote, "ipc.Test") {{ transactOneway(7, obtainRequest()); }};
        assertEquals(7, received[0]);
    }
}

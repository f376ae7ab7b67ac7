package app.dynamic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperTest {

    @Test
    public void asInterfaceReturnsTheLocalStubOrAProxyOverTheBinder() {
        ObjectWrapper.ObjectWrapperStub stub = new ObjectWrapper.ObjectWrapperStub() {
            @Override
            protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                return false;
            }
        };
        assertSame(stub, ObjectWrapper.ObjectWrapperStub.asInterface(stub));

        Binder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapper.ObjectWrapperStub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperProxy);
        assertSame(remote, proxy.asBinder());

        assertNull(ObjectWrapper.ObjectWrapperStub.asInterface(null));
    }
}

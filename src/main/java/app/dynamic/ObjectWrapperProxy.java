/*
 * Passes a remote IBinder together with ObjectWrapperStub's descriptor to RemoteProxy's
 * constructor, and adds no members of its own.
 */
package app.dynamic;

import android.os.IBinder;

import app.ipc.RemoteProxy;

/**
 * The caller's side of an ObjectWrapper living in another process.
 */
class ObjectWrapperProxy extends RemoteProxy implements ObjectWrapper {

    ObjectWrapperProxy(IBinder remote) {
        super(remote, ObjectWrapperStub.DESCRIPTOR);
    }
}

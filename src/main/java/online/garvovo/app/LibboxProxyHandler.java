/*
 * Lets one InvocationHandler class back two kinds of dynamic proxy. Kind 0 forwards every proxied
 * call to LibboxBridge.networkInterfaceIteratorHandler, and any other kind forwards to
 * stringIteratorHandler. Each call passes along the shared index holder, the list and the bridge,
 * plus the call's proxy, method and arguments.
 */
package online.garvovo.app;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Ref;

public final class LibboxProxyHandler implements InvocationHandler {
    public final LibboxBridge bridge;

    public final List list;

    public final Ref.IntRef index;
    public final int kind;

    public LibboxProxyHandler(Ref.IntRef index, List list,
                              LibboxBridge bridge, int kind) {
        this.kind = kind;
        this.index = index;
        this.list = list;
        this.bridge = bridge;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        switch (this.kind) {
            case 0:
                // Kind 0 casts list to ArrayList, so any other List implementation throws
                // ClassCastException here.
                return LibboxBridge.networkInterfaceIteratorHandler(this.index, (ArrayList) this.list, this.bridge, proxy, method, args);
            default:
                return LibboxBridge.stringIteratorHandler(this.index, this.list, this.bridge, proxy, method, args);
        }
    }
}

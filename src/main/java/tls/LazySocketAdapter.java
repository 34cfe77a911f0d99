/*
 * Waits to create the real adapter until a socket the factory accepts appears, then forwards
 * protocol reads and writes to it. Before any match, calls do nothing or return null.
 */
package tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

import kotlin.jvm.internal.Intrinsics;

public final class LazySocketAdapter implements SocketAdapter {
    public final SocketAdapterFactory factory;
    /**
     * Set once by resolveDelegate and reused for every later socket without asking the factory
     * again.
     */
    public SocketAdapter delegate;

    public LazySocketAdapter(SocketAdapterFactory factory) {
        this.factory = factory;
    }

    @Override // tls.SocketAdapter
    public final boolean matchesSocket(SSLSocket socket) {
        return this.factory.matchesSocket(socket);
    }

    @Override // tls.SocketAdapter
    public final String getSelectedProtocol(SSLSocket socket) {
        SocketAdapter resolvedDelegate = resolveDelegate(socket);
        if (resolvedDelegate != null) {
            return resolvedDelegate.getSelectedProtocol(socket);
        }
        return null;
    }

    @Override // tls.SocketAdapter
    public final boolean isSupported() {
        // Reports true because the factory's match check is what decides whether this adapter is
        // used.
        return true;
    }

    @Override // tls.SocketAdapter
    public final void configureProtocols(SSLSocket socket, String hostname, List protocols) {
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        SocketAdapter resolvedDelegate = resolveDelegate(socket);
        if (resolvedDelegate != null) {
            resolvedDelegate.configureProtocols(socket, hostname, protocols);
        }
    }

    // Creates the delegate on first use, once the factory accepts the socket.
    public final synchronized SocketAdapter resolveDelegate(SSLSocket socket) {
        // synchronized stops two first callers from each creating a delegate. For example, a
        // rejected socket returns null and leaves delegate null, and the next accepted socket sets
        // it.
        if (this.delegate == null && this.factory.matchesSocket(socket)) {
            this.delegate = this.factory.create(socket);
        }
        return this.delegate;
    }
}

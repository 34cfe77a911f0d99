/*
 * Matches Bouncy Castle JSSE sockets while that provider is usable. Each create call returns a new
 * BouncyCastleSocketAdapter and ignores the socket passed in.
 */
package tls;

import javax.net.ssl.SSLSocket;

import okhttp3.internal.platform.BouncyCastlePlatform;

import org.bouncycastle.jsse.BCSSLSocket;

public final class BouncyCastleAdapterFactory implements SocketAdapterFactory {
    @Override // tls.SocketAdapterFactory
    public final boolean matchesSocket(SSLSocket socket) {
        return BouncyCastlePlatform.Companion.isSupported() && socket instanceof BCSSLSocket;
    }

    @Override // tls.SocketAdapterFactory
    public final SocketAdapter create(SSLSocket socket) {
        return new BouncyCastleSocketAdapter();
    }
}

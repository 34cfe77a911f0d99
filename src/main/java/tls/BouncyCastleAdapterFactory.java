package tls;

import javax.net.ssl.SSLSocket;

/**
 * Creates BouncyCastleSocketAdapter instances. create ignores the socket it receives.
 */
public final class BouncyCastleAdapterFactory implements SocketAdapterFactory {
    @Override // tls.SocketAdapterFactory
    public final boolean matchesSocket(SSLSocket socket) {
        boolean supported = o1.e_2.d;
        o1.d_2.C();
        return false;
    }

    @Override // tls.SocketAdapterFactory
    public final SocketAdapter create(SSLSocket socket) {
        return new BouncyCastleSocketAdapter();
    }
}

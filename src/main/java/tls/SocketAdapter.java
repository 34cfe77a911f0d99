package tls;

import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Sets up ALPN on one kind of TLS socket and reads back the protocol it negotiated.
 */
public interface SocketAdapter {
    boolean matchesSocket(SSLSocket socket);

    String getSelectedProtocol(SSLSocket socket);

    boolean isSupported();

    void configureProtocols(SSLSocket socket, String hostname, List protocols);
}

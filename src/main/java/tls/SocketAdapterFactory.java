package tls;

import javax.net.ssl.SSLSocket;

/**
 * Builds a SocketAdapter for the sockets it matches (see LazySocketAdapter).
 */
public interface SocketAdapterFactory {
    boolean matchesSocket(SSLSocket socket);

    SocketAdapter create(SSLSocket socket);
}

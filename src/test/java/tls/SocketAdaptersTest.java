/*
 * Tests the TLS socket adapters for BouncyCastle and Conscrypt sockets, and the adapter that
 * cleans certificate chains through X509TrustManagerExtensions. selfSigned creates one EC key and
 * a self-signed certificate for CN=localhost before any test. context turns them into a server
 * identity with PinnedTrustManager. negotiate runs a loopback handshake between a BouncyCastle
 * server offering h2 and a client set up through the adapter under test, and returns the protocol
 * the client sees.
 */
package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.net.http.X509TrustManagerExtensions;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.*;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.*;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.conscrypt.Conscrypt;
import org.junit.BeforeClass;
import org.junit.Test;

public class SocketAdaptersTest {
    private static final char[] PASSWORD = "test".toCharArray();
    // Own provider instances: Robolectric tests change the JVM-wide provider list (Conscrypt first).
    private static final Provider JCA = new BouncyCastleProvider();
    /**
     * It is built over JCA, so key material and TLS share this one BouncyCastle instance.
     */
    private static final Provider JSSE = new BouncyCastleJsseProvider(JCA);
    /**
     * Both are set once by selfSigned, and context and PinnedTrustManager both read them.
     */
    private static KeyPair keys;
    private static X509Certificate cert;

    @BeforeClass
    public static void selfSigned() throws Exception {
        // OkHttp's Platform must be set up before ConscryptPlatform when Conscrypt is the first provider.
        Platform.Companion.get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", JCA);
        generator.initialize(256);
        keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        // The certificate is valid from one hour before now (3,600,000 ms) to one day after
        // (86,400,000 ms). Issuer and subject are the same name, so it signs itself.
        long now = System.currentTimeMillis();
        cert = new JcaX509CertificateConverter().setProvider(JCA).getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 3_600_000L), new Date(now + 86_400_000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(JCA).build(keys.getPrivate())));
    }

    private static SSLContext context(Provider provider) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", JCA);
        // Loading with a null stream creates an empty store, which then holds the key and its
        // one-certificate chain.
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), PASSWORD, new Certificate[] {cert});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX", JSSE);
        keyManagers.init(store, PASSWORD);
        // Both ends use this identity and the pinned trust manager, and the provider decides which
        // socket implementation the context makes.
        SSLContext context = SSLContext.getInstance("TLS", provider);
        context.init(keyManagers.getKeyManagers(), new TrustManager[] {new PinnedTrustManager()}, new SecureRandom());
        return context;
    }

    /** The client, set up through clientAdapter, meets a BouncyCastle server that offers h2 alone. */
    private static String negotiate(SSLContext clientContext, SocketAdapter clientAdapter, SocketAdapterFactory otherFactory) throws Exception {
        // Port 0 takes a free port, and backlog 1 on loopback keeps the server local to the test.
        try (SSLServerSocket server = (SSLServerSocket) context(JSSE).getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server handshakes on another thread because both ends must run at once.
            // Exceptions are wrapped so that the future fails with them.
            CompletableFuture<String> serverSide = CompletableFuture.supplyAsync(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    SocketAdapter serverAdapter = new BouncyCastleSocketAdapter();
                    serverAdapter.configureProtocols(socket, null, List.of(Protocol.HTTP_2));
                    socket.startHandshake();
                    return serverAdapter.getSelectedProtocol(socket);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            try (SSLSocket client = (SSLSocket) clientContext.getSocketFactory()
                    .createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                // The other provider's factory must not claim this socket, so each factory matches
                // only its own sockets.
                assertFalse(otherFactory.matchesSocket(client));
                clientAdapter.configureProtocols(client, "localhost", List.of(Protocol.HTTP_1_1, Protocol.HTTP_2));
                // No protocol is selected before the handshake.
                assertNull(clientAdapter.getSelectedProtocol(client));
                client.startHandshake();
                // h2 is the only protocol both sides offer. The wait is capped at 20 seconds so
                // that a stalled handshake fails the test.
                assertEquals("h2", serverSide.get(20, TimeUnit.SECONDS));
                return clientAdapter.getSelectedProtocol(client);
            }
        }
    }

    @Test
    public void bouncyCastleSocketsNegotiateTheConfiguredProtocol() throws Exception {
        assertEquals("h2", negotiate(context(JSSE),
                new LazySocketAdapter(BouncyCastleSocketAdapter.factory), ConscryptSocketAdapter.factory));
    }

    @Test
    public void conscryptSocketsNegotiateTheConfiguredProtocol() throws Exception {
        assertEquals("h2", negotiate(context(Conscrypt.newProvider()),
                new LazySocketAdapter(ConscryptSocketAdapter.factory), BouncyCastleSocketAdapter.factory));
    }

    @Test
    public void chainCleanerReportsARejectedChainAsUnverifiedPeer() {
        PinnedTrustManager trustManager = new PinnedTrustManager();
        X509TrustManagerAdapter cleaner = new X509TrustManagerAdapter(trustManager, new X509TrustManagerExtensions(trustManager));
        List<Certificate> chain = List.of(cert);
        assertEquals(chain, cleaner.clean(chain, "localhost"));
        // For a host the certificate was not issued to, the trust failure must surface as
        // SSLPeerUnverifiedException.
        assertThrows(SSLPeerUnverifiedException.class, () -> cleaner.clean(chain, "example.test"));
    }

    /** Trusts the test's certificate alone; X509TrustManagerExtensions calls the 3-argument check by reflection. */
    public static final class PinnedTrustManager implements X509TrustManager {
        /**
         * The pinned check runs first. Then the leaf's RFC 2253 subject name must equal CN= plus
         * the host, so localhost passes and example.test fails.
         */
        public List<X509Certificate> checkServerTrusted(X509Certificate[] chain, String authType, String host) throws CertificateException {
            checkServerTrusted(chain, authType);
            if (!chain[0].getSubjectX500Principal().getName().equals("CN=" + host)) {
                throw new CertificateException("not issued to " + host);
            }
            return Arrays.asList(chain);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Only the leaf is compared with the pinned certificate, and an empty chain throws
            // ArrayIndexOutOfBoundsException.
            if (!chain[0].equals(cert)) {
                throw new CertificateException("untrusted");
            }
        }

        /**
         * Client chains pass unchecked.
         */
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
        @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[] {cert}; }
    }
}

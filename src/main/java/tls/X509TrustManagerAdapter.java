/*
 * Validates a server certificate chain for a hostname through Android's X509TrustManagerExtensions
 * and returns the chain it accepts, in the form of OkHttp's CertificateChainCleaner. Equality and
 * hashing depend only on the identity of the wrapped trust manager.
 */
package tls;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.tls.CertificateChainCleaner;

public final class X509TrustManagerAdapter extends CertificateChainCleaner {
    public final X509TrustManager trustManager;
    public final X509TrustManagerExtensions x509TrustManagerExtensions;

    public X509TrustManagerAdapter(X509TrustManager trustManager, X509TrustManagerExtensions x509TrustManagerExtensions) {
        this.trustManager = trustManager;
        this.x509TrustManagerExtensions = x509TrustManagerExtensions;
    }

    @Override // okhttp3.internal.tls.CertificateChainCleaner
    public final List clean(List chain, String hostname) {
        try {
            Intrinsics.checkNotNullParameter(chain, "chain");
            Intrinsics.checkNotNullParameter(hostname, "hostname");
            // The list is copied into an array because checkServerTrusted takes an array.
            X509Certificate[] certificates = (X509Certificate[]) chain.toArray(new X509Certificate[0]);
            try {
                // RSA is passed as the auth type on every call, along with the hostname. The list
                // that checkServerTrusted returns is handed back as the cleaned chain.
                List<X509Certificate> trusted = this.x509TrustManagerExtensions.checkServerTrusted(certificates, "RSA", hostname);
                Intrinsics.checkNotNullExpressionValue(trusted, "x509TrustManagerExtensio\u2026ficates, \"RSA\", hostname)");
                return trusted;
            } catch (CertificateException e) {
                // A rejected chain becomes an SSLPeerUnverifiedException whose cause is the
                // original CertificateException, so the reason is kept.
                SSLPeerUnverifiedException unverified = new SSLPeerUnverifiedException(e.getMessage());
                unverified.initCause(e);
                throw unverified;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof X509TrustManagerAdapter) {
            // Compares references: two adapters over the same trust manager are equal even if
            // their extensions objects differ.
            return ((X509TrustManagerAdapter) obj).trustManager == this.trustManager;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // identityHashCode matches the reference test in equals, so equal adapters hash alike.
        return System.identityHashCode(this.trustManager);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

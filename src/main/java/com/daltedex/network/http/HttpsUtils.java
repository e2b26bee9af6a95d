package com.daltedex.network.http;

import android.os.Build;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for the shared OkHttpClient. Certificates are checked by the platform's default
 * trust store; nothing here relaxes that check.
 */
public class HttpsUtils {

    private static X509TrustManager trustManager;

    /**
     * The platform's default X509 trust manager (system CA store).
     */
    public static synchronized X509TrustManager initTrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("No default trust manager", e);
            }
            if (trustManager == null) {
                throw new IllegalStateException("No default X509TrustManager");
            }
        }
        return trustManager;
    }

    /**
     * A TLS socket factory that trusts what initTrustManager trusts.
     */
    public static SSLSocketFactory initSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{initTrustManager()}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No TLS context", e);
        }
    }

    /**
     * The system's http.agent (e.g. "Dalvik/2.1.0 (Linux; U; Android 14; Pixel 7 Build/UQ1A)"),
     * built from Build when the property is unset. Characters a header may not carry (non-ASCII)
     * become '?'.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.isEmpty()) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < agent.length(); i++) {
            char c = agent.charAt(i);
            sb.append((c == '\t' || (c >= ' ' && c < 0x7f)) ? c : '?');
        }
        return sb.toString();
    }
}

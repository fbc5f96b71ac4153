/*
 * Singleton that builds a TLS socket factory whose server checks go to the platform's default X509
 * trust manager, and installs it on NoHttp requests together with a hostname verifier. The
 * verifier matches the certificate against the request's host header when one is set, and
 * otherwise against the connection's hostname. If setup fails, the error is logged and requests
 * keep their own socket factory.
 */
package com.eldalin.onkioskfsr.common;

import android.util.Log;

import com.yolanda.nohttp.rest.RestRequest;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 服务器证书按系统信任库校验；主机名按请求原来的域名（host 头）校验，因为请求的主机可能已被 DnsManager 换成 IP
 */
public class HTTPSTrustManager implements X509TrustManager {

    private static HTTPSTrustManager instance;

    private SSLSocketFactory mSocketFactory;

    private X509TrustManager mDefaultTrustManager;

    private HTTPSTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates; the
            // first X509 manager it returns is kept.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    mDefaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing this object makes every handshake through the factory call
            // checkServerTrusted below.
            context.init(null, new TrustManager[]{this}, null);
            mSocketFactory = context.getSocketFactory();
        } catch (Exception e) {
            Log.e("HTTPSTrustManager", "init ssl context failed", e);
        }
    }

    public static synchronized HTTPSTrustManager getInstance() {
        if (instance == null) {
            instance = new HTTPSTrustManager();
        }
        return instance;
    }

    public void allowAllSSL(final RestRequest<?> request) {
        if (mSocketFactory != null) {
            request.setSSLSocketFactory(mSocketFactory);
        }
        request.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                String host = request.getHeader("host");
                // With a host header present, the default verifier checks the certificate against
                // that name instead of the URL host, which may be an IP address.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(host != null ? host : hostname, session);
            }
        });
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // If no default manager was found, every server chain is rejected.
        if (mDefaultTrustManager == null) {
            throw new CertificateException("no default trust manager");
        }
        mDefaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}

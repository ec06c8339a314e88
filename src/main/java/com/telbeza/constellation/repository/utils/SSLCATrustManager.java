/*
 * Builds a TLS 1.2 context that trusts the single certificate authority read from a raw app
 * resource, and turns Android SslCertificate objects back into java.security certificates. A
 * lazily created singleton keeps the context it was first given. initSSLCATrustManager must run
 * before getSSLCertificate or getSSLContext; until then, or after it fails, they return null.
 */
package com.telbeza.constellation.repository.utils;

import android.content.Context;
import android.net.http.SslCertificate;

import com.telbeza.constellation.repository.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLCATrustManager
{
    private static SSLCATrustManager sslcaTrustManager;

    private Context mContext;
    private Certificate ca;
    private SSLContext sslContext;
    
    
    private SSLCATrustManager(Context context) {
        mContext = context;
    }
    
    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static SSLCATrustManager getInstance(Context context) {
        if (sslcaTrustManager == null) 
            sslcaTrustManager = new SSLCATrustManager(context);
        
        return sslcaTrustManager;
    }
    
    /**
     * Any failure is printed and swallowed, so on a first failed call sslContext stays null and
     * callers find out only through the getters.
     */
    public void initSSLCATrustManager() {
    	
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            
            InputStream caInput = mContext.getResources().openRawResource(R.raw.skyscape_web_certificate);
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so the only trusted entry is the one
            // added under the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  Certificate getX509Certificate(SslCertificate cert) {
        // saveState puts the encoded certificate bytes under this key; null is returned when they
        // are absent or cannot be parsed.
        byte[] bytes = SslCertificate.saveState(cert).getByteArray("x509-certificate");
        if (bytes == null) {
            return null;
        } else {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate x509Cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                return x509Cert;
            } catch (CertificateException e) {
                return null;
            }
        }
    }
    
    public Certificate getSSLCertificate() {
        return ca;
    }

    public SSLContext getSSLContext() {
        return sslContext;
    }

}

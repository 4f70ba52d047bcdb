package com.renririx.sherlock.datamodel.utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Lets the connectors reach services whose certificates are self-signed: certificates are not
 * checked, while host names still go through NullHostnameVerifier.
 */
public class SSLUtility {

    private static final TrustManager[] TRUST_ALL = new TrustManager[] { new X509TrustManager() {
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) {
        }
    } };

    private static SSLContext trustAllContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, TRUST_ALL, new java.security.SecureRandom());
        return sslContext;
    }

    /**
     * Sets the defaults of every HttpsURLConnection opened from now on.
     */
    public static void turnOffSslChecking() throws NoSuchAlgorithmException, KeyManagementException {
        HttpsURLConnection.setDefaultSSLSocketFactory(trustAllContext().getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new NullHostnameVerifier());
    }

    /**
     * Gives the template a request factory that applies the same settings to its own HTTPS
     * connections, and returns it.
     */
    public static RestTemplate setRestTemplate(RestTemplate restTemplate) {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                if (connection instanceof HttpsURLConnection) {
                    try {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(trustAllContext().getSocketFactory());
                    } catch (NoSuchAlgorithmException | KeyManagementException e) {
                        throw new IOException(e);
                    }
                    ((HttpsURLConnection) connection).setHostnameVerifier(new NullHostnameVerifier());
                }
                super.prepareConnection(connection, httpMethod);
            }
        };
        // Buffered, so that the body of a 401 answer to a POST or PUT is not dropped.
        requestFactory.setOutputStreaming(false);
        restTemplate.setRequestFactory(requestFactory);
        return restTemplate;
    }
}

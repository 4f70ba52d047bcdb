/*
 * Checks hostnames by delegating to the default HttpsURLConnection verifier, captured once at
 * class initialization, so a default set later is not seen. When that captured verifier is null or
 * an instance of this class, every host is rejected.
 */
package com.renririx.sherlock.datamodel.utility;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        if (PLATFORM_VERIFIER == null || PLATFORM_VERIFIER instanceof NullHostnameVerifier) {
            return false;
        }
        return PLATFORM_VERIFIER.verify(s, sslSession);
    }
}

/*
 * Interceptor for RestTemplate that adds an Authorization header with a fixed bearer token to each
 * outgoing request, then passes the request on to the rest of the chain.
 */
package com.renririx.sherlock.datamodel.connector;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sends the OAuth2 access token as a bearer token on every request.
 */
public class OAuth2Interceptor implements ClientHttpRequestInterceptor {

    private final String accessToken;

    public OAuth2Interceptor(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // set replaces any Authorization header already present rather than adding a second one.
        // The token is final, so a new token needs a new interceptor.
        request.getHeaders().set("Authorization", "Bearer " + accessToken);
        return execution.execute(request, body);
    }
}

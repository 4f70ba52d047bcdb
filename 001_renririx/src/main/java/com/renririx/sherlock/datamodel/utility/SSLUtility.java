package com.renririx.sherlock.datamodel.utility;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Sets up the connectors' templates; certificates and host names are checked as the platform does.
 */
public class SSLUtility {

    /**
     * Gives the template a buffered request factory and returns it.
     */
    public static RestTemplate setRestTemplate(RestTemplate restTemplate) {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // Buffered, so that the body of a 401 answer to a POST or PUT is not dropped.
        requestFactory.setOutputStreaming(false);
        restTemplate.setRequestFactory(requestFactory);
        return restTemplate;
    }
}

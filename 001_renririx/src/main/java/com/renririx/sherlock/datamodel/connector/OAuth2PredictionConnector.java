/*
 * Sends messages to a remote prediction service and returns the predicted intentions, attaching an
 * OAuth2Interceptor built from the given access token to every request. The constructor builds one
 * RestTemplate rooted at the service URL, and predictMessageIntention reuses it for each call. The
 * reply is read as raw text and parsed with Jackson into a ResultWrapper of Message. Any failure,
 * including a non-200 status inside the wrapper, reaches the caller as an ErrorCodeException.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.prediction.Message;
import com.renririx.sherlock.datamodel.rest.ResultWrapper;
import com.renririx.sherlock.datamodel.utility.SSLUtility;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class OAuth2PredictionConnector {
    private String url;
    private String accessToken;
    private ObjectMapper mapper;
    private RestTemplateBuilder restTemplateBuilder;
    private RestTemplate restTemplate;

    public OAuth2PredictionConnector(String url, String accessToken) {
        this.mapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so extra fields in the service reply do not make
        // parsing fail.
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.url = url;
        this.accessToken = accessToken;
        this.restTemplateBuilder = new RestTemplateBuilder();
        List<ClientHttpRequestInterceptor> interceptorList = new ArrayList<>();
        interceptorList.add(new OAuth2Interceptor(accessToken));
        // rootUri makes the relative paths used below resolve against url; the template returned
        // by SSLUtility.setRestTemplate is the one kept and used.
        this.restTemplate = SSLUtility.setRestTemplate(this.restTemplateBuilder.rootUri(url).interceptors(interceptorList).build());
        // Converters are tried in list order, so putting the UTF-8 string converter at index 0
        // makes it read the String responses instead of a default converter.
        this.restTemplate.getMessageConverters().add(0,new StringHttpMessageConverter(Charset.forName("UTF-8")));
    }

    public Message predictMessageIntention(String accountId,String message) throws ErrorCodeException {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("account-id", accountId);
        parameter.put("message", message);
        try {
            String responseEntityString = restTemplate
                    .getForObject("/v1.0/message/account/{account-id}/predict?message={message}",
                            String.class, parameter);
            // The anonymous TypeReference keeps the generic Message type, so getData returns a
            // Message rather than a plain map.
            ResultWrapper<Message> responseEntity = mapper.readValue(responseEntityString,new TypeReference<ResultWrapper<Message>>() {
            });
            // The wrapper has its own status separate from the HTTP status. A code HttpStatus does
            // not define, such as 299, makes valueOf throw IllegalArgumentException, and the last
            // catch turns that into a 500.
            if (!responseEntity.getStatus().equals(200)) {
                throw new ErrorCodeException("Failed to request for message prediction", HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getData();
        } catch (HttpClientErrorException ex) {
            throw new ErrorCodeException("Failed to request for message prediction:" + ex.getResponseBodyAsString(), HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (ErrorCodeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ErrorCodeException("Failed to request for message prediction:" + (ex.getCause() != null ? ex.getCause() : ex).getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}

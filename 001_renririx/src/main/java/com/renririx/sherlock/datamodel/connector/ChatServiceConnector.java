/*
 * Talks to a chat analysis service over HTTP to install or remove topic configuration for an
 * account. The constructor builds one RestTemplate with the base URL and basic-auth credentials,
 * so each method passes only a path relative to that root. updateWhConfig posts a topic and checks
 * the status inside the JSON wrapper that the service returns. The two removeWhConfig overloads
 * send a DELETE for a whole account or for one topic in it. All failures surface as
 * ErrorCodeException.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.rest.ResultWrapper;
import com.renririx.sherlock.datamodel.rulebaseanswer.FullTopic;
import com.renririx.sherlock.datamodel.utility.SSLUtility;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class ChatServiceConnector {
    
    private String url;
    private String username;
    private String password;
    private ObjectMapper mapper;
    private RestTemplateBuilder restTemplateBuilder;
    private RestTemplate restTemplate;
    Logger logger = LoggerFactory.getLogger(ChatServiceConnector.class);

    public ChatServiceConnector(String url, String username, String password) {

        this.mapper = new ObjectMapper();
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        this.url = url;
        this.username = username;
        this.password = password;

        this.restTemplateBuilder = new RestTemplateBuilder();
        // rootUri makes relative paths such as "/v1.0/analysis/wh/update" resolve against url, and
        // basicAuthorization adds the credentials to every request sent through this template.
        this.restTemplate = SSLUtility.setRestTemplate(this.restTemplateBuilder.rootUri(url)
                .basicAuthorization(username, password)
                .build());
        // Placed first so that String request and response bodies use UTF-8 ahead of the default
        // converters.
        this.restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
    }

    public void updateWhConfig(String accountId,FullTopic fullTopic) throws ErrorCodeException {

        ResultWrapper<String> responseEntity;
        try {
            // The reply is fetched as raw text and then parsed by this class's mapper. The mapper
            // ignores unknown properties.
            String responseEntityString = restTemplate.postForObject("/v1.0/analysis/wh/update", fullTopic, String.class);

            responseEntity = mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<String>>(){});

            // The HTTP call can succeed while the wrapper reports a failure, so the wrapper's own
            // status is checked. For example, a status of 404 produces an ErrorCodeException
            // carrying NOT_FOUND. A status that HttpStatus.valueOf does not know throws
            // IllegalArgumentException, which the last catch turns into a 500.
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for bot intention information", HttpStatus.valueOf(responseEntity.getStatus()));
            }
        } catch (ErrorCodeException ex) {
            // Rethrown unchanged so the general handler below does not catch the status-specific
            // error and rewrite it as a 500.
            throw ex;
        } catch (HttpClientErrorException ex) {
            // A client-error response from the service becomes a 500 whose message carries the
            // response body.
            throw new ErrorCodeException("Failed to send topic information:" + ex.getResponseBodyAsString(), HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            // Other failures, such as JSON parse errors or connection errors, report the cause's
            // message when a cause exists.
            throw new ErrorCodeException("Failed to send topic information:" + (ex.getCause() != null ? ex.getCause() : ex).getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    public void removeWhConfig(String accountId) throws ErrorCodeException {

        Map<String, String> param = new HashMap<>();
        // The id fills the {account-id} placeholder, so RestTemplate encodes it into the query.
        param.put("account-id", accountId);

        try {
            // Sends the DELETE without reading any response, so success means only that no
            // exception was thrown.
            restTemplate.delete("/v1.0/analysis/wh/remove?account-id={account-id}", param);
        } catch (HttpClientErrorException ex) {
            throw new ErrorCodeException("Failed to request for bot intention information:" + ex.getResponseBodyAsString(), HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            throw new ErrorCodeException("Failed to request for bot intention information:" + (ex.getCause() != null ? ex.getCause() : ex).getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Works like the account-wide removal, but adds topic-id to the query so that only one topic
     * of the account is removed.
     */
    public void removeWhConfig(String accountId, String topicId) throws ErrorCodeException {

        Map<String, String> param = new HashMap<>();
        param.put("account-id", accountId);
        param.put("topic-id", topicId);

        try {
            restTemplate.delete("/v1.0/analysis/wh/remove?account-id={account-id}&topic-id={topic-id}", param);
        } catch (HttpClientErrorException ex) {
            // Handled the same way as in the account-wide removal: a client error keeps the
            // response body, and other failures keep the cause's message. Both are reported as
            // 500.
            throw new ErrorCodeException("Failed to request for bot intention information:" + ex.getResponseBodyAsString(), HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            throw new ErrorCodeException("Failed to request for bot intention information:" + (ex.getCause() != null ? ex.getCause() : ex).getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
}

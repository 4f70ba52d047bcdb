/*
 * Sends a chat server's parameters to that server over HTTP. It uses one RestTemplate, prepared at
 * construction and reused for every call. Each call posts the parameters' request form to the
 * server's set_parameter endpoint with the access token in the query. Any failure becomes an
 * ErrorCodeException with status 500.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.sherlock.datamodel.configuration.account.ChatServerParameter;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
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

public class ChatServerConnector {

    private ObjectMapper mapper;
    private RestTemplateBuilder restTemplateBuilder;
    private RestTemplate restTemplate;
    Logger logger = LoggerFactory.getLogger(ChatServerConnector.class);

    public ChatServerConnector() {

        this.mapper = new ObjectMapper();
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.restTemplateBuilder = new RestTemplateBuilder();
        this.restTemplate = SSLUtility.setRestTemplate(this.restTemplateBuilder.build());
        // Inserting at index 0 puts this UTF-8 string converter ahead of the default converters,
        // so String bodies are read and written as UTF-8 and not in the default converter's
        // charset.
        this.restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
    }

    public void updateChatServerParameter(String chatServerUrl, String accessToken, ChatServerParameter chatServerParameter) throws ErrorCodeException {

        try {
            // The token is placed into the {access-token} placeholder from the map, so
            // RestTemplate encodes it instead of concatenating the raw string into the URL.
            String url = chatServerUrl + "/set_parameter?access_token={access-token}";

            Map<String, String> param = new HashMap<>();
            param.put("access-token", accessToken);

            // The response body is read as a String and then dropped, so success means only that
            // no exception was thrown.
            restTemplate.postForObject(url, chatServerParameter.toChatServerRequestData(), String.class, param);
        } catch (HttpClientErrorException ex) {
            // Client-error responses carry the server's status text and body into the message, but
            // they are still reported as 500.
            throw new ErrorCodeException("Failed to update chat server parameter: " + ex.getStatusText() + " " + ex.getResponseBodyAsString(), HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            // For any other failure, such as a connection error, the message comes from the
            // wrapped cause when there is one, and otherwise from the exception itself.
            throw new ErrorCodeException("Failed to update chat server parameter: " + (ex.getCause() != null ? ex.getCause() : ex).getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

}

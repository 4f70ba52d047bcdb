/*
 * Client for a prediction service that uses HTTP basic authentication. It offers message-intention
 * prediction keyed either by account id or by access token, and a general prediction that uses a
 * built-in account id. predictWHQuestion builds on that general prediction. Each request goes
 * through one RestTemplate built in the constructor. GET replies are parsed from raw text into a
 * ResultWrapper and checked for a 200 status. editPrediction posts corrected intention predictions
 * back to the service. Every failure is reported as an ErrorCodeException.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.prediction.IntentionPrediction;
import com.renririx.sherlock.datamodel.prediction.Message;
import com.renririx.sherlock.datamodel.rest.OldRestResultWrapper;
import com.renririx.sherlock.datamodel.rest.ResultWrapper;
import com.renririx.sherlock.datamodel.rulebaseanswer.WhType;
import com.renririx.sherlock.datamodel.utility.SSLUtility;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class PredictionConnector {
    private String url;
    private ObjectMapper mapper;
    private RestTemplateBuilder restTemplateBuilder;
    private RestTemplate restTemplate;
    /**
     * Account used by predictMessageGeneralIntention and predictWHQuestion. It is set to a fixed
     * value in the constructor and can be replaced through setGeneralAccountId.
     */
    private String generalAccountId;
    /**
     * Intention key passed to Message when predictWHQuestion extracts the WH result. It has no
     * setter, so it keeps its constructor value.
     */
    private String whIntentionId;

    public PredictionConnector(String url, String username, String password) {
        this.generalAccountId = "59af850443d4df06bf7a6a56";
        this.whIntentionId = "59af852b43d4df06bf7a6a57";
        this.mapper = new ObjectMapper();
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.url = url;
        this.restTemplateBuilder = new RestTemplateBuilder();
        // Basic credentials are attached to every request made through this template, and rootUri
        // lets the methods below pass paths relative to url.
        this.restTemplate = SSLUtility.setRestTemplate(this.restTemplateBuilder.rootUri(url).basicAuthorization(username, password).build());
        // At index 0 the UTF-8 string converter takes precedence over the default converters when
        // responses are read as String.
        this.restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
    }

    public Message predictMessageIntention(String accountId, String message) throws ErrorCodeException {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("account-id", accountId);
        parameter.put("message", message);
        try {
            String responseEntityString = restTemplate.getForObject("/v1.0/message/account/{account-id}/predict?message={message}",
                    String.class, parameter);
            ResultWrapper<Message> responseEntity = mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<Message>>() {
            });
            // A 200 HTTP reply can still carry a failure status inside the wrapper. That status
            // becomes the status of the thrown exception.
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

    /**
     * Same flow as predictMessageIntention, except that the access token replaces the account id
     * as the path variable that selects the model.
     */
    public Message predictMessageIntentionWithAccessToken(String accessToken, String message) throws ErrorCodeException {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("access-token", accessToken);
        parameter.put("message", message);
        try {
            String responseEntityString = restTemplate.getForObject("/v1.0/message/access-token/{access-token}/predict?message={message}",
                    String.class, parameter);
            ResultWrapper<Message> responseEntity = mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<Message>>() {
            });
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

    public Message predictMessageGeneralIntention(String message) throws ErrorCodeException {
        // Uses whatever generalAccountId holds at call time, so a prior setGeneralAccountId call
        // redirects this method and predictWHQuestion.
        return predictMessageIntention(this.generalAccountId, message);
    }

    public WhType predictWHQuestion(String message) throws ErrorCodeException {
        // Prediction errors propagate unchanged. The WhType is built from the readable name and
        // the id that Message reports under whIntentionId.
        Message messageData = this.predictMessageGeneralIntention(message);
        String whName = messageData.getBotReadableIntention(this.whIntentionId);
        String whId = messageData.getBotIntention(this.whIntentionId);
        return new WhType(whName, whId);
    }

    public String getGeneralAccountId() {
        return generalAccountId;
    }

    public void setGeneralAccountId(String generalAccountId) {
        this.generalAccountId = generalAccountId;
    }

    public void editPrediction(List<IntentionPrediction> intentionPredictions, String accountId, String message) throws ErrorCodeException {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("account-id", accountId);
        parameter.put("message", message);
        try {
            // The String converter at the front only writes String, so the list body is serialised
            // by a later converter. The response text is discarded.
            restTemplate.postForObject("/v1.0/message/account/{account-id}/edit?message={message}",
                    intentionPredictions,
                    String.class,
                    parameter);
            return;
        } catch (HttpClientErrorException ex) {
            // Status 4xx replies are decoded as an OldRestResultWrapper so that its description
            // can be reported with the original HTTP status. If the body is not valid JSON, the
            // raw body is used instead.
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(), ex.getStatusCode());
            } catch (IOException e) {
                throw new ErrorCodeException("Failed to get bot full detail:" + ex.getResponseBodyAsString(), ex.getStatusCode());
            }
        } catch (Exception ex) {
            throw new ErrorCodeException("Failed to get bot full detail:" + (ex.getCause() != null ? ex.getCause() : ex).getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}

/*
 * Sends a batch of texts to a remote question-categorizer service and returns one category
 * prediction list. The constructor builds a RestTemplate with basic authentication, rooted at the
 * service URL. getPrediction sends the access token, intention name and texts as query parameters
 * and parses the raw reply with Jackson. Errors become ErrorCodeException with status 500.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.sherlock.datamodel.categorizer.CategoryPredictionResult;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.rest.ResultWrapper;
import com.renririx.sherlock.datamodel.utility.SSLUtility;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class QuestionCategorizerConnector {
    private String url;
    private ObjectMapper mapper;
    private RestTemplateBuilder restTemplateBuilder;
    private RestTemplate restTemplate;

    public QuestionCategorizerConnector(String url, String username, String password) {
        this.mapper = new ObjectMapper();
        // Extra fields in the reply are ignored instead of failing deserialisation.
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.url = url;
        this.restTemplateBuilder = new RestTemplateBuilder();
        this.restTemplate = SSLUtility.setRestTemplate(this.restTemplateBuilder.rootUri(url).basicAuthorization(username, password).build());
        // Placed first, the UTF-8 string converter decodes the String response before any default
        // converter would.
        this.restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
    }

    public List<CategoryPredictionResult> getPrediction(List<String> text, String accessToken, String intentionName) throws ErrorCodeException {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("access-token", accessToken);
            param.put("intention", intentionName);
            // All texts travel in one parameter joined by commas, for example ["hi", "bye"]
            // becomes "hi,bye".
            param.put("text", String.join(",", text));
            String responseEntityString = this.restTemplate.getForObject("/v1.0/predict-controller/predict?access-token={access-token}&intention={intention}&text={text}", String.class, param);
            ResultWrapper<List<CategoryPredictionResult>> responseEntity = mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<CategoryPredictionResult>>>() {
            });
            // Unlike the prediction connectors, the wrapper status is not checked here, and the
            // data is returned as parsed.
            return responseEntity.getData();
        } catch (HttpClientErrorException ex) {
            // The HTTP status text and the body are kept in the message, while the exception
            // status is always 500.
            throw new ErrorCodeException("Failed to get prediction: " + ex.getStatusText() + " " + ex.getResponseBodyAsString(), HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            // The cause's message is preferred when one exists, so a parse error wrapped by the
            // mapper or the template reports its underlying reason.
            throw new ErrorCodeException("Failed to get prediction: " + (ex.getCause() != null ? ex.getCause() : ex).getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}

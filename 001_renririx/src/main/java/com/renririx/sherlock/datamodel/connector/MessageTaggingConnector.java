/*
 * Sends free text to a text-processing REST service to tokenize it, score its sentiment or
 * categorize it, each through a POST whose body is the message string. The constructor sets up a
 * root-URI, basic-auth template and a lenient Jackson mapper. Every method reads the String reply
 * as an OldRestResultWrapper, accepts it only when its status equals OK ignoring case, and returns
 * the payload held in its message field. On a 4xx reply, the caller gets the description from the
 * error body together with the server's status code. Any other failure becomes an
 * ErrorCodeException with status 500.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.rest.OldRestResultWrapper;
import com.renririx.sherlock.datamodel.utility.SSLUtility;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class MessageTaggingConnector {
    private String url;
    private String username;
    private String password;
    
    private ObjectMapper mapper;
    
    private RestTemplateBuilder restTemplateBuilder;
    private RestTemplate restTemplate;
    
    /**
     * Only the sentiment and categorize methods use this logger, to record the input text when an
     * unexpected failure occurs.
     */
    Logger logger = LoggerFactory.getLogger(MessageTaggingConnector.class);
    
    public MessageTaggingConnector(String url,String username,String password) {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
        
        this.url=url;
        this.username=username;
        this.password=password;
        
        restTemplateBuilder=new RestTemplateBuilder();
        this.restTemplate=SSLUtility.setRestTemplate(restTemplateBuilder.rootUri(this.url).basicAuthorization(this.username, this.password).build());
        // Placed first so that String bodies go through this UTF-8 converter, which matters for
        // messages containing text that is not ASCII.
        this.restTemplate.getMessageConverters().add(0,new StringHttpMessageConverter(Charset.forName("UTF-8")));
    }

    /**
     * This variant sends no brand query parameter, and the message is posted unchanged as the
     * request body.
     */
    public List<String> tokenizeMessage(String message) throws ErrorCodeException{
        try{
            String responseEntityString=restTemplate.postForObject("/v1.0/tokenize", message, String.class);
            OldRestResultWrapper<List<String>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<List<String>>>(){});
            // Here the status is a string, not a number. HttpStatus.valueOf looks up an enum
            // constant by name, so NOT_FOUND maps to 404. Any other string throws
            // IllegalArgumentException, and a null status makes equalsIgnoreCase throw
            // NullPointerException; both end in the last catch as a 500.
            if(!responseEntity.getStatus().equalsIgnoreCase("OK")){
                throw new ErrorCodeException("Failed to tokenize",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            // In this wrapper, getMessage carries the payload, here the token list, while
            // getDescription is the field read for error text.
            return responseEntity.getMessage();
        }catch (HttpClientErrorException ex){
            try{
                OldRestResultWrapper errorResponse=mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>(){});
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to tokenize:"+ex.getResponseBodyAsString(),ex.getStatusCode());
            }
            
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to tokenize:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    public List<String> tokenizeMessage(String message,String domId) throws ErrorCodeException{
        Map<String, String> param = new HashMap<String, String>();
        param.put("dom-id", domId);
        try{
            // The brand value is expanded from the map into the query string; for example, domId
            // abc gives /v1.0/tokenize?brand=abc.
            String responseEntityString=restTemplate.postForObject("/v1.0/tokenize?brand={dom-id}", message, String.class,param);
            OldRestResultWrapper<List<String>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<List<String>>>(){});
            if(!responseEntity.getStatus().equalsIgnoreCase("OK")){
                throw new ErrorCodeException("Failed to tokenize:",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getMessage();
        }catch (HttpClientErrorException ex){
            try{
                OldRestResultWrapper errorResponse=mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>(){});
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to tokenize:"+ex.getResponseBodyAsString(),ex.getStatusCode());
            }
            
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to tokenize:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    public Double sentimentAnalyzeMessage(String message,String domId) throws ErrorCodeException{
        Map<String, String> param = new HashMap<String, String>();
        param.put("dom-id", domId);
        try{
            String responseEntityString=restTemplate.postForObject("/v1.0/sentiment?brand={dom-id}", message, String.class,param);
            // The payload is a single JSON number read as a Double, and a JSON null payload comes
            // back as null rather than raising an exception.
            OldRestResultWrapper<Double> responseEntity=mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<Double>>(){});
            if(!responseEntity.getStatus().equalsIgnoreCase("OK")){
                throw new ErrorCodeException("Failed to sentiment analyze",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getMessage();
        }catch (HttpClientErrorException ex){
            try{
                OldRestResultWrapper errorResponse=mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>(){});
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to sentiment analyze:"+ex.getResponseBodyAsString(),ex.getStatusCode());
            }
            
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            // Only this generic branch logs anything, and it logs the full input message rather
            // than the exception.
            logger.error("Failed to sentiment analyze:"+message);
            throw new ErrorCodeException("Failed to sentiment analyze:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    public List<String> categorizeMessage(String message,Integer level,String domId) throws ErrorCodeException{
        Map<String, String> param = new HashMap<String, String>();
        param.put("dom-id", domId);
        // level.toString() runs before the try block, so a null level reaches the caller as a
        // plain NullPointerException and not as an ErrorCodeException.
        param.put("level", level.toString());
        try{
            // For example, domId abc and level 2 post the message to
            // /v1.0/categorize?brand=abc&level=2, and the reply's payload is the list of category
            // strings.
            String responseEntityString=restTemplate.postForObject("/v1.0/categorize?brand={dom-id}&level={level}", message, String.class,param);
            OldRestResultWrapper<List<String>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<List<String>>>(){});
            if(!responseEntity.getStatus().equalsIgnoreCase("OK")){
                throw new ErrorCodeException("Failed to categorized",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getMessage();
        }catch (HttpClientErrorException ex){
            try{
                OldRestResultWrapper errorResponse=mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>(){});
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to categorized :"+ex.getResponseBodyAsString(),ex.getStatusCode());
            }
            
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            logger.error("Failed to categorized:"+message);
            throw new ErrorCodeException("Failed to categorized:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}

/*
 * Fetches configuration data from a REST service: accounts, cases, bots, intentions, topics, bot
 * details and chat-server parameters. Each public method sends a GET to a path relative to the
 * root URI and receives the body as a raw String. It then turns that String into a ResultWrapper
 * of the expected type using the shared Jackson mapper, rejects any wrapper whose status is not
 * 200, and returns the data payload. The constructor builds the template and the mapper, and after
 * that no method changes any field. The methods therefore share state only through these two
 * objects. Every failure reaches the caller as an ErrorCodeException.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.sherlock.datamodel.configuration.account.Account;
import com.renririx.sherlock.datamodel.configuration.account.ChatServerParameter;
import com.renririx.sherlock.datamodel.configuration.bot.Bot;
import com.renririx.sherlock.datamodel.configuration.bot.BotFullDetail;
import com.renririx.sherlock.datamodel.configuration.intention.Intention;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.intentionanswer.Case;
import com.renririx.sherlock.datamodel.rest.OldRestResultWrapper;
import com.renririx.sherlock.datamodel.rest.ResultWrapper;
import com.renririx.sherlock.datamodel.rulebaseanswer.FullTopic;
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

public class ConfigurationConnector {
    /**
     * The URL, username and password are read only in the constructor, to configure the template;
     * no request method uses them again.
     */
    private String url;
    private String username;
    private String password;
    
    private ObjectMapper mapper;
    
    /**
     * The builder is used only once, to produce restTemplate, and every request goes through that
     * template.
     */
    private RestTemplateBuilder restTemplateBuilder;
    private RestTemplate restTemplate;
    
    public ConfigurationConnector(String url,String username,String password) {
        mapper = new ObjectMapper();
        // With this check off, a response may carry fields the target classes lack; with it on,
        // such a field would make readValue throw, and the call would end in the generic 500
        // branch.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
        
        this.url=url;
        this.username=username;
        this.password=password;
        
        restTemplateBuilder=new RestTemplateBuilder();
        // rootUri makes paths such as /v1.0/account/ relative to url, and basicAuthorization sends
        // the username and password as a Basic Authorization header. The built template is then
        // passed through SSLUtility.setRestTemplate, and every method uses the template that call
        // returns.
        this.restTemplate=SSLUtility.setRestTemplate(restTemplateBuilder.rootUri(this.url).basicAuthorization(this.username, this.password).build());
        // Inserting this converter at index 0 places it ahead of the converters already
        // registered, so String response bodies are decoded as UTF-8 by this converter and not by
        // any String converter later in the list.
        this.restTemplate.getMessageConverters().add(0,new StringHttpMessageConverter(Charset.forName("UTF-8")));
    }
    
    /**
     * Every method below repeats this pattern. The body is fetched as text, not as a typed object,
     * so that the mapper, with its lenient setting and a TypeReference, does all of the
     * deserialization.
     */
    public List<Account> getAllAccount() throws ErrorCodeException{
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/account/", String.class);
            // The anonymous TypeReference subclass keeps the full generic type at runtime, so
            // Jackson builds a List of Account inside the wrapper instead of a list of maps.
            ResultWrapper<List<Account>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<Account>>>(){});
            // The wrapper's own status field is checked on top of the HTTP status. For example, a
            // 200 reply whose body says status 404 becomes an ErrorCodeException with NOT_FOUND.
            // HttpStatus.valueOf throws IllegalArgumentException for a number that has no
            // HttpStatus constant, and a missing status makes equals throw NullPointerException;
            // both cases land in the last catch and become a 500.
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for account information",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for account information:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for account information:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Same pipeline as getAllAccount, for one account. The id goes in as a URI variable that the
     * template expands into the path, so an id containing a space, such as a b, is sent as a%20b.
     */
    public Account getAccount(String accountId) throws ErrorCodeException{
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("account-id", accountId);
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/account/{account-id}", String.class, parameter);
            ResultWrapper<Account> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<Account>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for account information",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for account information:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for account information:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * The token is sent as a path segment, not as a credential, so this call still authenticates
     * with the basic-auth credentials given to the constructor.
     */
    public Account getAccountFromAccessToken(String accessToken) throws ErrorCodeException{
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("access-token", accessToken);
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/account/access-token/{access-token}", String.class, parameter);
            ResultWrapper<Account> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<Account>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for account information",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for account information:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for account information:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Fetches from /v1.0/case/access-token/{token}. The method below uses a separate default-case
     * path, so a caller that needs both lists makes two requests and combines the results itself.
     */
    public List<Case> getCaseExcludeDefaultCaseFromAccessToken(String accessToken) throws ErrorCodeException{
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("access-token", accessToken);
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/case/access-token/{access-token}", String.class, parameter);
            ResultWrapper<List<Case>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<Case>>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for case information",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for case information:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for case information:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    public List<Case> getDefaultCaseFromAccessToken(String accessToken) throws ErrorCodeException{
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("access-token", accessToken);
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/case/default-case/access-token/{access-token}", String.class, parameter);
            ResultWrapper<List<Case>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<Case>>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for case information",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for case information:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for case information:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    public List<Bot> getAllBot() throws ErrorCodeException{
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/bot/", String.class);
            ResultWrapper<List<Bot>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<Bot>>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for bot information",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for bot information:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for bot information:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * The bot id fills the path segment before /intention/. The error text names bot intention
     * information, which separates these failures from those of getAllBot.
     */
    public List<Intention> getBotIntention(String botId) throws ErrorCodeException{
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("bot-id", botId);
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/bot/{bot-id}/intention/", String.class, parameter);
            ResultWrapper<List<Intention>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<Intention>>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for bot intention information",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for bot intention information:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for bot intention information:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Unlike getFullTopicFromAccount, this path carries no account id. When the status check
     * fails, the message is the bare prefix ending in a colon, with nothing after it.
     */
    public List<FullTopic> getFullTopic() throws ErrorCodeException{
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/topic/full-topic", String.class);
            ResultWrapper<List<FullTopic>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<FullTopic>>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for full topic:",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for full topic:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for full topic:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    public List<FullTopic> getFullTopicFromAccount(String accountId) throws ErrorCodeException{
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("account-id", accountId);
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/account/{account-id}/full-topic", String.class, parameter);
            ResultWrapper<List<FullTopic>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<FullTopic>>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to request for full topic:",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            throw new ErrorCodeException("Failed to request for full topic:"+ex.getResponseBodyAsString(),HttpStatus.INTERNAL_SERVER_ERROR);
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to request for full topic:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Differs from the methods above only in its 4xx handling. The error body is read as an
     * OldRestResultWrapper, its description becomes the message, and the server's own status code
     * is kept instead of 500.
     */
    public List<BotFullDetail> getBotFullDetailFromAccessToken(String accessToken) throws ErrorCodeException{
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("access-token", accessToken);
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/account/access-token/{access-token}/bot-detail", String.class, parameter);
            ResultWrapper<List<BotFullDetail>> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<List<BotFullDetail>>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to get bot full detail:",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            // An ErrorCodeException thrown inside this inner block goes straight to the caller,
            // because Java never hands an exception thrown in one catch clause to a sibling catch
            // of the same try.
            try{
                OldRestResultWrapper errorResponse=mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>(){});
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to get bot full detail:"+ex.getResponseBodyAsString(),ex.getStatusCode());
            }
            
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to get bot full detail:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Uses the same 4xx handling as getBotFullDetailFromAccessToken, but returns a single
     * ChatServerParameter instead of a list.
     */
    public ChatServerParameter getChatServerParameterFromAccessToken(String accessToken) throws ErrorCodeException{
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("access-token", accessToken);
        try{
            String responseEntityString=restTemplate.getForObject("/v1.0/chat-server-parameter/access-token/{access-token}", String.class, parameter);
            ResultWrapper<ChatServerParameter> responseEntity=mapper.readValue(responseEntityString, new TypeReference<ResultWrapper<ChatServerParameter>>(){});
            if(!responseEntity.getStatus().equals(200)){
                throw new ErrorCodeException("Failed to get chat server parameter:",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            
            return responseEntity.getData();
        }catch (HttpClientErrorException ex){
            try{
                OldRestResultWrapper errorResponse=mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>(){});
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to get chat server parameter:"+ex.getResponseBodyAsString(),ex.getStatusCode());
            }
            
        }catch (ErrorCodeException ex){
            throw ex;
        }catch (Exception ex){
            throw new ErrorCodeException("Failed to get chat server parameter:"+(ex.getCause() != null ? ex.getCause() : ex).getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}

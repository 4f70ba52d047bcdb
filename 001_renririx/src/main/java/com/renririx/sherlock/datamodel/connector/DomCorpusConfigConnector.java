/*
 * Wraps a remote account and category service behind blocking HTTP calls and turns its JSON
 * envelopes into typed values or ErrorCodeException. The constructor builds one RestTemplate bound
 * to the base URL with basic authentication, plus one ObjectMapper, and every public method reuses
 * both. Most methods fill a map of URI variables, send the request on a path relative to the base
 * URL, read the body as a raw String and parse it into OldRestResultWrapper of the expected
 * payload type. They return the payload only when the wrapper's code is 200. Almost every failure
 * is turned into ErrorCodeException carrying an HttpStatus, and the methods can be called in any
 * order.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.dom.datamodel.corpus.account.AccountResponse;
import com.renririx.dom.datamodel.corpus.category.CategoryGroupDetail;
import com.renririx.dom.datamodel.corpus.category.DictionaryBusiness;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.rest.OldRestResultWrapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Holds no per-call state; its only setup happens in the constructor, and every method afterwards
 * just reads the two shared objects.
 */
public class DomCorpusConfigConnector {
    private String url;
    private String username;
    private String password;
    /**
     * Shared parser for every success and error body. The constructor configures it to skip JSON
     * properties that the wrapper and payload classes don't declare.
     */
    private ObjectMapper mapper;
    private RestTemplateBuilder restTemplateBuilder;
    /**
     * Built once with the root URI and credentials. Method paths such as "/v1.0/account" are
     * relative and resolve against the URL given to the constructor.
     */
    private RestTemplate restTemplate;

    /**
     * The url must be the service base without a version segment, since every method path already
     * starts with /v1.0 or /v2.0.
     */
    public DomCorpusConfigConnector(String url, String username, String password) {
        this.mapper = new ObjectMapper();
        // Without this setting, any extra field the service adds to a response would make
        // readValue throw, and each method would report that as a 500.
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
        this.url = url;
        this.username = username;
        this.password = password;
        this.restTemplateBuilder = new RestTemplateBuilder();
        // rootUri makes relative paths like "/v2.0/category/delete-category" resolve against url.
        // basicAuthorization attaches the username and password as a Basic Authorization header on
        // every request sent through this template.
        this.restTemplate = restTemplateBuilder.rootUri(url).basicAuthorization(username, password ).build();
        // Inserted at index 0 so this converter is chosen before the template's default String
        // converter, which uses ISO-8859-1. String bodies are then decoded as UTF-8, so non-ASCII
        // text reaches the ObjectMapper intact.
        this.restTemplate.getMessageConverters().add( 0, new StringHttpMessageConverter(Charset.forName("UTF-8")));

    }

    /**
     * Fetches only active accounts, because activeOnly is fixed to true. This method has no
     * HttpClientErrorException branch, so a 4xx from the service falls into the generic catch.
     * There it prints its stack trace and is reported as INTERNAL_SERVER_ERROR with the client
     * exception's message.
     */
    public List<AccountResponse> getDOMAccount() throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("activeOnly","true");
        try{
            String responseEntityString = restTemplate.getForObject("/v1.0/account?activeOnly={activeOnly}", String.class,parameter);
            // The anonymous TypeReference subclass keeps the full generic type, so Jackson builds
            // a List of AccountResponse inside the wrapper rather than a list of maps.
            OldRestResultWrapper<List<AccountResponse>> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<List<AccountResponse>>>() {});
            // The envelope code is checked separately from the HTTP status, because a 2xx reply
            // can still carry a failure code. The thrown exception takes its HttpStatus from the
            // wrapper's status, not its code. If that number has no HttpStatus constant, valueOf
            // throws IllegalArgumentException, which the generic catch turns into a 500.
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to request for DOM accounts",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            // getMessage holds the payload, not a text message; here it is the List of accounts,
            // and it stays null if the envelope omits it.
            return responseEntity.getMessage();
        }catch(ErrorCodeException ex){
            // Rethrown unchanged so the catch-all below does not wrap the exception from the code
            // check and replace its status with 500.
            throw ex;
        }catch(Exception ex){
            ex.printStackTrace();
            throw new ErrorCodeException("Failed to request for DOM account :" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
    /**
     * Looks up a single account by id and overloads the list variant. Example: accountId "a7" is
     * sent as GET /v1.0/account/find-by-id?id=a7, and a wrapper with code 200 yields its message
     * as the AccountResponse.
     */
    public AccountResponse getDOMAccount(String accountId) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        // The map key must match the {id} placeholder exactly; RestTemplate looks each placeholder
        // up by name and expands the value into the query string.
        parameter.put("id",accountId);
        try{
            String responseEntityString = restTemplate.getForObject("/v1.0/account/find-by-id?id={id}", String.class,parameter);
            OldRestResultWrapper<AccountResponse> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<AccountResponse>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to request for DOM accounts",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                // The error body is parsed as a raw wrapper only to read its description, so the
                // payload type doesn't matter here.
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                // This is the only lookup that prefixes the description. For a 404 whose
                // description is "not found", the message becomes "Failed to request for DOM
                // account :not found" with status NOT_FOUND.
                throw new ErrorCodeException("Failed to request for DOM account :" + errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to request for DOM account :" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            // Covers connection failures, parse failures of a 2xx body and anything else
            // unexpected. The cause is reduced to its message, and the status is always
            // INTERNAL_SERVER_ERROR.
            throw new ErrorCodeException("Failed to request for DOM account :" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Resolves the account that owns a sentiment analyzer access token. The token travels as a
     * query parameter, so it appears in the request URL.
     */
    public AccountResponse getDOMAccountFromSentimentAnalyerAccessToken(String sentimentAnalyzerAccessToken) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("access-token",sentimentAnalyzerAccessToken);
        try{
            String responseEntityString = restTemplate.getForObject("/v1.0/account/find-by-sentiment-analyzer-access-token?access-token={access-token}", String.class,parameter);
            OldRestResultWrapper<AccountResponse> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<AccountResponse>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to request for DOM accounts",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                // The service's description is passed through without a prefix, so callers see its
                // own wording together with the client error status.
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to request for DOM account :" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to request for DOM account :" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Follows the same flow as the sentiment analyzer lookup, against the tokenizer token
     * endpoint.
     */
    public AccountResponse getDOMAccountFromTokenizerAccessToken(String tokenizerAccessToken) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("access-token",tokenizerAccessToken);
        try{
            String responseEntityString = restTemplate.getForObject("/v1.0/account/find-by-tokenizer-access-token?access-token={access-token}", String.class,parameter);
            OldRestResultWrapper<AccountResponse> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<AccountResponse>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to request for DOM accounts",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to request for DOM account :" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to request for DOM account :" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Follows the same flow, against the categorizer token endpoint. Example: token "t1" answered
     * by a 403 whose description is "invalid token" gives ErrorCodeException("invalid token",
     * FORBIDDEN).
     */
    public AccountResponse getDOMAccountFromCategorizerAccessToken(String categorizerAccessToken) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("access-token",categorizerAccessToken);
        try{
            String responseEntityString = restTemplate.getForObject("/v1.0/account/find-by-categorizer-access-token?access-token={access-token}", String.class,parameter);
            OldRestResultWrapper<AccountResponse> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<AccountResponse>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to request for DOM accounts",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to request for DOM account :" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to request for DOM account :" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Asks the service to issue a new sentiment analyzer token for account domId and returns the
     * new token string taken from the wrapper's message.
     */
    public String regenerateSentimentAnalyzerAccessToken(String domId) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("id",domId);
        try{
            // A POST with a null request object sends no body, so the id travels only in the query
            // string.
            String responseEntityString = restTemplate.postForObject("/v1.0/account/regenerate-sentiment-analyzer-access-token?id={id}",null, String.class,parameter);
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to regenerate access token",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to regenerate access token :" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to regenerate access token :" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Tokenizer counterpart of the regenerate call, with the same request shape and the same error
     * mapping.
     */
    public String regenerateTokenizerAccessToken(String domId) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("id",domId);
        try{
            String responseEntityString = restTemplate.postForObject("/v1.0/account/regenerate-tokenizer-access-token?id={id}",null, String.class,parameter);
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to regenerate access token",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to regenerate access token :" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to regenerate access token :" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Categorizer counterpart of the regenerate call; the new token comes back as the wrapper's
     * message.
     */
    public String regenerateCategorizerAccessToken(String domId) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("id",domId);
        try{
            String responseEntityString = restTemplate.postForObject("/v1.0/account/regenerate-categorizer-access-token?id={id}",null, String.class,parameter);
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to regenerate access token",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to regenerate access token :" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to regenerate access token :" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Returns every category group level for account domId, in the order the service's JSON list
     * gives them.
     */
    public List<CategoryGroupDetail> getAllLevelCategory(String domId) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        // The key "dom-id" matches the {dom-id} placeholder, which fills the query parameter named
        // account.
        parameter.put("dom-id",domId);
        try{
            // Example: domId "d1" requests /v2.0/category/get-account-category?account=d1.
            String responseEntityString = restTemplate.getForObject("/v2.0/category/get-account-category?account={dom-id}", String.class,parameter);
            OldRestResultWrapper<List<CategoryGroupDetail>> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<List<CategoryGroupDetail>>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to request for category",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to request for category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to request for category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Creates a new category group named groupName for the account and returns the service's
     * message text. Example: domId "d1" and groupName "Region" post to
     * /v2.0/category/add-category-group?account=d1&groupName=Region with no body.
     */
    public String addCategoryLevel(String domId, String groupName) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        parameter.put("groupName",groupName);
        try{
            String responseEntityString = restTemplate.postForObject("/v2.0/category/add-category-group?account={dom-id}&groupName={groupName}",null, String.class,parameter);
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to add category level",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to add category level:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to add category level:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Removes the account's latest category group. The endpoint takes no level, so the service
     * decides which group is the latest.
     */
    public void deleteCategoryLevel(String domId) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        try{
            // RestTemplate.delete returns nothing, so no wrapper is parsed and no code check is
            // made. Any 2xx counts as success, and error statuses arrive as exceptions.
            restTemplate.delete("/v2.0/category/delete-latest-category-group?account={dom-id}", parameter);
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to delete category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to delete category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Renames the category group at the given level. Example: ("d1", 2, "Sales") posts to
     * /v2.0/category/rename-category-group?account=d1&level=2&newGroupName=Sales.
     */
    public String renameCategoryLevel(String domId, Integer level, String newName) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        // level.toString() runs before the try, so a null level throws NullPointerException
        // straight to the caller instead of becoming ErrorCodeException.
        parameter.put("level",level.toString());
        parameter.put("newGroupName",newName);
        try{
            String responseEntityString = restTemplate.postForObject("/v2.0/category/rename-category-group?account={dom-id}&level={level}&newGroupName={newGroupName}",null, String.class,parameter);
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to add category level",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to delete category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to delete category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Adds a category named categoryName to the group at level. It builds its URI variables the
     * same way as the rename call, and a null level fails before the try in the same way.
     */
    public String addCategory(String domId, Integer level, String categoryName) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        parameter.put("level",level.toString());
        parameter.put("category",categoryName);
        try{
            String responseEntityString = restTemplate.postForObject("/v2.0/category/add-category?account={dom-id}&level={level}&category={category}",null, String.class,parameter);
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to add category level",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to delete category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to delete category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Deletes one category from the group at level. Like deleteCategoryLevel, it returns nothing
     * and relies on the HTTP status alone.
     */
    public void deleteCategory(String domId, Integer level, String categoryName)  throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        parameter.put("level",level.toString());
        parameter.put("category",categoryName);
        try{
            // Sends a DELETE with no body, with account, level and category all in the query
            // string.
            restTemplate.delete("/v2.0/category/delete-category?account={dom-id}&level={level}&category={category}", parameter);
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to delete category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to delete category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Lists the keywords filed under one category at a given level, parsed as DictionaryBusiness
     * items.
     */
    public List<DictionaryBusiness> getKeywordFromCategory(String domId, Integer level, String categoryName) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        parameter.put("category",categoryName);
        parameter.put("level",level.toString());
        try{
            // The order of entries in the map doesn't matter, because each placeholder is resolved
            // by name.
            String responseEntityString = restTemplate.getForObject("/v2.0/category/get-keyword-from-category?account={dom-id}&category={category}&level={level}", String.class,parameter);
            OldRestResultWrapper<List<DictionaryBusiness>> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<List<DictionaryBusiness>>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to add category level",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to delete category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to delete category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Attaches a keyword to a category for the account; the URL carries only the account, and
     * everything else travels in the DictionaryBusiness body.
     */
    public String addCategoryKeyword(String domId, DictionaryBusiness keyword) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        try{
            // Unlike the other POSTs, this one sends the keyword object as the request body. It is
            // serialized by whichever template converter accepts DictionaryBusiness, since the
            // UTF-8 String converter at index 0 handles only String.
            String responseEntityString = restTemplate.postForObject("/v2.0/category/add-keyword-to-category?account={dom-id}",keyword, String.class,parameter);
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString, new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to add category level",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to delete category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to delete category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Removes the keyword described by the DictionaryBusiness body from the account's category and
     * returns the service's message text.
     */
    public String deleteCategoryKeyword(String domId, DictionaryBusiness keyword) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        try{
            // exchange is used because RestTemplate.delete neither sends a body nor returns the
            // response. Here the keyword goes in the DELETE body, and the reply is parsed like the
            // other calls.
            ResponseEntity<String> responseEntityString = restTemplate.exchange("/v2.0/category/delete-keyword-from-category?account={dom-id}",HttpMethod.DELETE, new HttpEntity(keyword), String.class,parameter);
            // A reply without content leaves getBody() null or empty, so parsing fails and the
            // catch-all reports a 500.
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString.getBody(), new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to add category level",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to delete category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to delete category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Replaces a keyword in the account's category with a PUT that carries the keyword as its
     * body.
     */
    public String updateCategoryKeyword(String domId, DictionaryBusiness keyword) throws ErrorCodeException{
        Map<String,String> parameter = new HashMap<>();
        parameter.put("dom-id",domId);
        try{
            // exchange is used rather than put, because RestTemplate.put returns void and this
            // method needs the wrapper from the response body.
            ResponseEntity<String> responseEntityString = restTemplate.exchange("/v2.0/category/update-keyword-in-category?account={dom-id}",HttpMethod.PUT, new HttpEntity(keyword), String.class,parameter);
            OldRestResultWrapper<String> responseEntity = mapper.readValue(responseEntityString.getBody(), new TypeReference<OldRestResultWrapper<String>>() {});
            if(!responseEntity.getCode().equals(200)){
                throw new ErrorCodeException("Failed to add category level",HttpStatus.valueOf(responseEntity.getStatus()));
            }
            return responseEntity.getMessage();
        }catch(HttpClientErrorException ex){
            try {
                OldRestResultWrapper errorResponse = mapper.readValue(ex.getResponseBodyAsString(), new TypeReference<OldRestResultWrapper>() {
                });
                throw new ErrorCodeException(errorResponse.getDescription(),ex.getStatusCode());
            }catch (IOException e){
                throw new ErrorCodeException("Failed to delete category:" + ex.getResponseBodyAsString(),ex.getStatusCode());
            }
        }catch(ErrorCodeException ex){
            throw ex;
        }catch(Exception ex){
            throw new ErrorCodeException("Failed to delete category:" + ex.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}

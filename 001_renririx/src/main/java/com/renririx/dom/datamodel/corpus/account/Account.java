/*
 * Account record stored in the Mongo "users" collection and read and written as JSON through
 * Jackson. Setters lowercase the id, business, status and source lists, so stored values compare
 * case-insensitively. Limit getters fall back to the same defaults as the field initializers
 * whenever the stored value is null, so a default holds whether a value was never set or was
 * explicitly nulled. validateAccount checks the required fields in a fixed order and returns the
 * first failure as an AccountStatus, which getReasonPhrase turns into a message. Several getters
 * are derived values: isOnCloud from accessRights, the digital marketing flag from accessRights,
 * and color from the id.
 */
package com.renririx.dom.datamodel.corpus.account;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModelProperty;

import java.beans.Transient;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Ignoring unknown properties lets stored documents or requests carrying extra fields still
 * deserialize instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Document(collection="users")
public class Account implements Serializable {

    public enum AccountStatus {
        OK,
        MISSING_READ_DB,
        MISSING_WRITE_DB,
        MISSING_BUSINESS,
        MISSING_MAP,
        MISSING_ID,
        INVALID_STATUS
    }

    public enum AccessRight {
        DOM,
        DIGITALMARKETING,
        SIMILARWEB,
        CONTENT_ANALYTIC,
        ADVERTISE,
        PR,
        ONPREMISE,
        ONPREMISE_TAGGER
    }

    /**
     * Every AccountStatus constant has one message here (seven entries for seven constants), so
     * getReasonPhrase only returns null for a null status. The double braces create an anonymous
     * HashMap subclass filled once at class load.
     */
    private static java.util.Map<AccountStatus,String> reasonPhrase = new HashMap<AccountStatus, String>(){{
        put(AccountStatus.OK, "OK");
        put(AccountStatus.MISSING_READ_DB, "Missing read database information, or given information is invalid.");
        put(AccountStatus.MISSING_WRITE_DB, "Missing write database information, or given information is invalid.");
        put(AccountStatus.MISSING_MAP, "Missing map information, or given information is invalid.");
        put(AccountStatus.MISSING_BUSINESS, "Missing business field, it cannot be empty.");
        put(AccountStatus.MISSING_ID, "Missing ID field, it cannot be empty.");
        put(AccountStatus.INVALID_STATUS, "Invalid status, it must be either \"active\" or \"inactive\"");
    }};

    @Id
    private String id;
    private String business;
    /**
     * Defaults to "active", so a new account passes the status check in validateAccount without
     * any call to setStatus.
     */
    private String status = "active";
    private Map map;
    private Integer keywordsLimit = 150;
    /**
     * Unlike the other limits, this default of 50 is set in the constructor rather than here.
     * getExcludeKeywordsLimit repeats it for nulls.
     */
    private Integer excludeKeywordsLimit;
    private Integer categoriesLimit = 10;
    private Integer fanpagesLimit = 150;
    private Integer usersLimit = 10;
    private List<String> sources;
    private Boolean isOnCloud;
    private Integer queryLength;
    private List<String> visibleSources;
    private String color;
    private JiraInfo jiraInfo;
    private Boolean isGatherPeople;
    private List<AccessRight> accessRights;

    // AI API
    private String tokenizerAccessToken;
    private String sentimentAnalyzerAccessToken;
    private String categorizerAccessToken;

    /**
     * The lists start empty rather than null, so a freshly constructed account can be iterated
     * over without null checks.
     */
    public Account()
    {
        this.excludeKeywordsLimit = 50;
        this.sources = new ArrayList<>();
        this.visibleSources = new ArrayList<>();
        // Because this sets true, the accessRights fallback in getIsOnCloud is only reached once
        // isOnCloud has been set to null.
        this.isOnCloud = true;
        this.queryLength = 30; // such as 30 days
        this.accessRights = new ArrayList<>();
    }



    @ApiModelProperty(value="Jira information in case that the account wish to automatically create issue when special keyword detect.",
            position=22,
            required = false)
    public JiraInfo getJiraInfo() {
        return jiraInfo;
    }

    public void setJiraInfo(JiraInfo jiraInfo) {
        this.jiraInfo = jiraInfo;
    }

    @ApiModelProperty(value="Account ID",
            position=1,
            required = true,
            dataType = "string")
    public String getId()
    {
        // Lowercasing on read as well covers ids that reached the field without passing through
        // setId.
        if(id!=null)
            return id.toLowerCase();
        else
            return id;
    }

    public void setId(String id)
    {
        // The argument must be non-null, since toLowerCase on null throws NullPointerException.
        // The same holds for setBusiness and setStatus.
        this.id = id.toLowerCase();
    }

    @ApiModelProperty(value= "Account's business name",
            position=3,
            required = true,
            dataType = "string")
    public String getBusiness()
    {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business.toLowerCase();
    }

    @ApiModelProperty(value= "Status of the account to identify whether it is active or not. Only active account is usable in DOM.",
            allowableValues = "active,inactive",
            position = 2,
            dataType = "string",
            required = true,
            example = "active")
    public String getStatus()
    {
        // Status is lowercased on the way in and again on the way out, so the value compared in
        // validateAccount is already lowercase when set through setStatus.
        return status.toLowerCase();
    }

    public void setStatus(String status) {
        this.status = status.toLowerCase();
    }

    @ApiModelProperty(value="Map information that will be used in DOM's location feature.",
            position=6,
            required = true)
    public Map getMap()
    {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    @ApiModelProperty(value= "Numbers of maximum keywords that can be added into account. Default is 150 keywords.",
            example= "150",
            position=7,
            dataType = "integer",
            required = false)
    public Integer getKeywordsLimit() {
        // Null falls back to 150, matching the field initializer, so the API never reports a
        // missing limit.
        if(keywordsLimit == null)
            return 150;
        return keywordsLimit;
    }

    public void setKeywordsLimit(Integer keywordsLimit) {
        this.keywordsLimit = keywordsLimit;
    }

    @ApiModelProperty(value= "Numbers of maximum categories that can be added into account. Default is 10",
            example= "10",
            position= 9,
            dataType = "integer",
            required = false)
    public Integer getCategoriesLimit() {
        if(categoriesLimit == null)
            return 10;
        return categoriesLimit;
    }

    public void setCategoriesLimit(Integer categoriesLimit) {
        this.categoriesLimit = categoriesLimit;
    }

    @ApiModelProperty(value= "Numbers of maximum fanpages that can be added into account. Default is 150 fanpages.",
            example= "150",
            position=10,
            dataType = "integer",
            required = false)
    public Integer getFanpagesLimit() {
        if(fanpagesLimit == null)
            return 150;
        return fanpagesLimit;
    }

    public void setFanpagesLimit(Integer fanpagesLimit) {
        this.fanpagesLimit = fanpagesLimit;
    }

    @ApiModelProperty(value= "Numbers of maximum users that can access account. Default is 10 accounts.",
            example= "10",
            position=12,
            dataType = "integer",
            required = false)
    public Integer getUsersLimit() {
        if(usersLimit == null)
            return 10;
        return usersLimit;
    }

    public void setUsersLimit(Integer usersLimit) {
        this.usersLimit = usersLimit;
    }

    @ApiModelProperty(value= "Numbers of maximum exclude keywords that can be added account. Default is 50 keywords.",
            example= "50",
            position=8,
            dataType = "integer",
            required = false)
    public Integer getExcludeKeywordsLimit() {
        if(excludeKeywordsLimit == null)
            return 50;
        return excludeKeywordsLimit;
    }

    public void setExcludeKeywordsLimit(Integer excludeKeywordsLimit) {
        this.excludeKeywordsLimit = excludeKeywordsLimit;
    }

    @ApiModelProperty(value="List of social network source that crawler will be used collect data",
            position=15,
            required = false)
    public List<String> getSources()
    {
        return sources;
    }

    public void setSources(List<String> sources)
    {
        // A lowercased copy replaces the stored list, and duplicates are kept. A null argument
        // throws, so clearing the sources requires an empty list.
        List<String> stringList = new ArrayList<>();
        for(String source : sources)
            stringList.add(source.toLowerCase());
        this.sources= stringList;
    }

    @ApiModelProperty(value="Determine whether this account is on cloud account, or on premise account. " +
            "If \"isOnCloud\" in DB's record was defined this property will based on that value, " +
            "otherwise it will check whether \"accessRights\" contains \"ONPREMISE\" or not.",
            position=16,
            dataType = "boolean",
            example = "true",
            required = false)
    public Boolean getIsOnCloud()
    {
        // An explicit value always wins. With isOnCloud null and accessRights [ONPREMISE] the
        // result is false, and with isOnCloud null and accessRights null or [DOM] it is true.
        if(isOnCloud != null)
            return isOnCloud;
        if(accessRights != null && accessRights.contains(AccessRight.ONPREMISE))
            return false;
        return true;
    }

    public void setIsOnCloud(Boolean isOnCloud)
    {
        this.isOnCloud = isOnCloud;
    }

    @ApiModelProperty(value="Determine time scope of data that can be seen on DOM dashboard",
            position=17,
            dataType = "boolean",
            example = "true",
            required = false)
    public Integer getQueryLength()
    {
        if(queryLength!=null)
            return queryLength;
        // Null falls back to 30, the same value the constructor sets.
        return 30;
    }

    public void setQueryLength(Integer queryLength)
    {
        this.queryLength = queryLength;
    }

    @JsonIgnore
    @Transient
    public boolean isPassRequired()
    {
        // This is true only when every check in validateAccount passes.
        if(validateAccount().equals(AccountStatus.OK)) return true;
        return false;
    }

    @JsonIgnore
    @Transient
    public AccountStatus validateAccount()
    {
        // The checks run in order (id, then map, then business, then status), and the first
        // failure is returned. For example, an account missing both id and business reports
        // MISSING_ID. The map check depends on Map's own isPassRequired.
        if(id==null || id.isEmpty())
            return AccountStatus.MISSING_ID;
        if (map == null || !map.isPassRequired())
            return AccountStatus.MISSING_MAP;
        if (business == null || business.isEmpty())
            return AccountStatus.MISSING_BUSINESS;
        // A null status is accepted. Any other value must be exactly "active" or "inactive", as
        // stored.
        if (status != null && !status.equals("active") && !status.equals("inactive"))
            return AccountStatus.INVALID_STATUS;
        return AccountStatus.OK;
    }

    @ApiModelProperty(value="Describe which source are visible to the user in this account",
            position=18,
            required = false)
    public List<String> getVisibleSources()
    {
        return visibleSources;
    }

    public void setVisibleSources(List<String> visibleSources) {
        // This works like setSources: it builds a lowercased copy, and a null list throws.
        List<String> stringList = new ArrayList<>();
        for(String source : visibleSources)
            stringList.add(source.toLowerCase());
        this.visibleSources = stringList;
    }

    /**
     * The argument is discarded and nothing is stored, so the account's color comes only from
     * setColor or from the id.
     */
    public void setSourceColor(java.util.Map<String,String> sourceColor)
    {
        return;
    }

    @ApiModelProperty(value="Color of this account used in competitor graph comparison",
            position=21,
            dataType = "string",
            example = "#018199",
            required = false)
    public String getColor() {
        // Without an explicit color, one is derived from the low 24 bits of the id hash as six
        // uppercase hex digits. For example, id "a" has hash 97, giving "#000061", and a hash of
        // -1 gives "#FFFFFF". With neither a color nor an id there is none.
        if(color!=null && !color.isEmpty())
            return color;
        else
            return id == null ? null : String.format("#%06X", (0xFFFFFF & id.hashCode()));
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * This returns the message for a validateAccount result, for example "Missing ID field, it
     * cannot be empty." for MISSING_ID.
     */
    @JsonIgnore
    public static String getReasonPhrase(AccountStatus status) {
        return reasonPhrase.get(status);
    }

    public Boolean getIsGatherPeople() {
        return isGatherPeople;
    }

    public void setIsGatherPeople(Boolean gatherPeople) {
        isGatherPeople = gatherPeople;
    }

    public Boolean getIsDigitalMarketingAvailable() {
        // The result is derived solely from accessRights containing DIGITALMARKETING, and is false
        // when accessRights is null.
        if(accessRights != null && accessRights.contains(AccessRight.DIGITALMARKETING))
            return true;
        else
            return false;
    }

    /**
     * The argument is ignored. To change this flag, change accessRights.
     */
    public void setIsDigitalMarketingAvailable(Boolean digitalMarketingAvaliable) {
        return;
    }

    public List<AccessRight> getAccessRights() {
        return accessRights;
    }

    public void setAccessRights(List<AccessRight> accessRights) {
        // The list is stored as given, without copying, so later changes to the caller's list also
        // change the account. Null is allowed, since every reader of accessRights checks for it.
        this.accessRights = accessRights;
    }

    public String getTokenizerAccessToken() {
        return tokenizerAccessToken;
    }

    public void setTokenizerAccessToken(String tokenizerAccessToken) {
        this.tokenizerAccessToken = tokenizerAccessToken;
    }

    public String getSentimentAnalyzerAccessToken() {
        return sentimentAnalyzerAccessToken;
    }

    public void setSentimentAnalyzerAccessToken(String sentimentAnalyzerAccessToken) {
        this.sentimentAnalyzerAccessToken = sentimentAnalyzerAccessToken;
    }

    public String getCategorizerAccessToken() {
        return categorizerAccessToken;
    }

    public void setCategorizerAccessToken(String categorizerAccessToken) {
        this.categorizerAccessToken = categorizerAccessToken;
    }

    public static String generateAccessToken() {
           // This returns a random UUID in its 36-character hyphenated form. It does not assign it
           // to any of the token fields.
           return UUID.randomUUID().toString();
    }


}

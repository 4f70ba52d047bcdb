/*
 * Maps a user document in the core_user MongoDB collection, extending CoreUserInsert with a role,
 * creation and update timestamps, and four lists of per-product detail entries. The add methods
 * reject an entry whose account id already exists, comparing ids ignoring case, and throw a
 * CONFLICT ErrorCodeException. Adding, removing and the sherlock and sentiment setters also
 * refresh updatedAt. Several derived views are computed from the lists, matching an entry's status
 * against "active" ignoring case. The accessible-page map builds on the admin-account set, so the
 * two must draw on the same three DOM lists.
 */
package com.renririx.core.authorization.datamodel.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.core.authorization.datamodel.product.CategorizerDetail;
import com.renririx.core.authorization.datamodel.product.SentimentAnalyzerDetail;
import com.renririx.core.authorization.datamodel.product.SherlockDetail;
import com.renririx.core.authorization.datamodel.product.TokenizerDetail;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;
import org.springframework.http.HttpStatus;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Document(collection = "core_user")
public class CoreUser extends CoreUserInsert implements Serializable
{
    /**
     * Roles that count as admin for a DOM account in getAvailableDomAdminAccount. HashSet.contains
     * is case-sensitive, so a detail role of "admin" does not match "ADMIN".
     */
    public static final Set<String> domEdiableRole = new HashSet<>(Arrays.asList(new String[]
            {
            "ADMIN", "SYSTEM", "RENRIRIX_ADMIN"
            }));
    
    @Id
    private String id;
    
    @Field("role")
    private String role;
    @Field("created_at")
    private Date createdAt;
    @Field("updated_at")
    private Date updatedAt;
    @Field("sherlock_details")
    @Valid
    private List<SherlockDetail> sherlockDetails;
    
    @Field("sentiment_analyzer_details")
    @Valid
    private List<SentimentAnalyzerDetail> sentimentAnalyzerDetails;
    @Field("tokenizer_details")
    @Valid
    private List<TokenizerDetail> tokenizerDetails;
    @Field("categorizer_details")
    @Valid
    private List<CategorizerDetail> categorizerDetails;
    
    
    /**
     * Both timestamps get the same instant. The sherlock and sentiment lists start empty, while
     * the tokenizer and categorizer lists stay null, which the null checks further down handle.
     * The role is assigned directly as "USER", not through setRole.
     */
    public CoreUser()
    {
        Date currentDate = new Date();
        this.createdAt = currentDate;
        this.updatedAt = currentDate;
        sherlockDetails = new ArrayList<>();
        sentimentAnalyzerDetails = new ArrayList<>();
        
        
        role = "USER";
    }
    
    /**
     * this() runs first so the defaults are in place. The username, password and email are then
     * copied, and only after the password is set does encryptPassword run.
     */
    public CoreUser(CoreUserInsert coreUserInsert)
    {
        this();
        this.setUsername(coreUserInsert.getUsername());
        this.setPassword(coreUserInsert.getPassword());
        this.setEmail(coreUserInsert.getEmail());
        this.encryptPassword();
    }
    
    
    public String getRole()
    {
        return role;
    }
    
    /**
     * Stores the role upper-cased, so "admin" becomes "ADMIN". A null argument throws
     * NullPointerException from toUpperCase.
     */
    public void setRole(String role)
    {
        this.role = role.toUpperCase();
    }
    
    public String getId()
    {
        return id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public Date getCreatedAt()
    {
        return createdAt;
    }
    
    public void setCreatedAt(Date createdAt)
    {
        this.createdAt = createdAt;
    }
    
    public Date getUpdatedAt()
    {
        return updatedAt;
    }
    
    public void setUpdatedAt(Date updatedAt)
    {
        this.updatedAt = updatedAt;
    }
    
    @JsonIgnore
    @Transient
    public List<String> getAvailableProduct()
    {
        List<String> availableProduct = new ArrayList<>();
        if (this.getRole().equalsIgnoreCase("SYSTEM"))
        {
            availableProduct.add("SHERLOCK");
            availableProduct.add("DOM_SENTIMENT");
            availableProduct.add("DOM_TOKENIZE");
            availableProduct.add("DOM_CATEGORIZE");
        }
        else
            {
                if(sherlockDetails != null && !sherlockDetails.isEmpty() && sherlockDetails.stream().anyMatch(sherlockDetail -> sherlockDetail.getStatus().equalsIgnoreCase("active")))
                    availableProduct.add("SHERLOCK");
                if(sentimentAnalyzerDetails != null && !sentimentAnalyzerDetails.isEmpty() && sentimentAnalyzerDetails.stream().anyMatch(sentimentAnalyzerDetail -> sentimentAnalyzerDetail.getStatus().equalsIgnoreCase("active")))
                    availableProduct.add("DOM_SENTIMENT");
                if(tokenizerDetails != null && !tokenizerDetails.isEmpty() && tokenizerDetails.stream().anyMatch(tokenizerDetail -> tokenizerDetail.getStatus().equalsIgnoreCase("active")))
                    availableProduct.add("DOM_TOKENIZE");
                if(categorizerDetails != null && !categorizerDetails.isEmpty() && categorizerDetails.stream().anyMatch(categorizerDetail -> categorizerDetail.getStatus().equalsIgnoreCase("active")))
                    availableProduct.add("DOM_CATEGORIZE");
            }
        
        return availableProduct;
    }
    
    public List<SherlockDetail> getSherlockDetails()
    {
        return sherlockDetails;
    }
    
    /**
     * Refreshes updatedAt and keeps the caller's list reference itself, so later changes to that
     * list show up here.
     */
    public void setSherlockDetails(List<SherlockDetail> sherlockDetails)
    {
        this.updatedAt = new Date();
        this.sherlockDetails = sherlockDetails;
    }
    
    /**
     * A null list is created first. The entry is appended only if no existing account id matches
     * it ignoring case. For example, with "AB1" present, adding "ab1" throws with
     * HttpStatus.CONFLICT and leaves the list unchanged.
     */
    public void addSherlockDetail(SherlockDetail sherlockDetail) throws ErrorCodeException
    {
        if (this.sherlockDetails == null)
            this.sherlockDetails = new ArrayList<>();
        if (!this.sherlockDetails.stream().anyMatch(sd -> sd.getAccountId().equalsIgnoreCase(sherlockDetail.getAccountId())))
        {
            this.updatedAt = new Date();
            this.sherlockDetails.add(sherlockDetail);
        }
        else
            throw new ErrorCodeException("Sherlock detail with given ID is already exist", HttpStatus.CONFLICT);
    }
    
    /**
     * Expects sherlockDetails to be non-null. The default constructor ensures this unless a setter
     * replaces the list with null. Matches are collected into a separate list before removeAll, so
     * the stream never iterates the list being changed. updatedAt moves only when at least one
     * entry matched.
     */
    public void removeSherlockDetail(String accountId) throws ErrorCodeException
    {
        List<SherlockDetail> sherlockDetailList = this.getSherlockDetails().stream().filter(sherlockDetail -> sherlockDetail.getAccountId()
                .equalsIgnoreCase(accountId)).collect(Collectors.toList());
        if (!sherlockDetailList.isEmpty())
        {
            this.updatedAt = new Date();
            this.getSherlockDetails().removeAll(sherlockDetailList);
        }
    }
    
    /**
     * Returns the first entry whose account id matches ignoring case. Returns null both when the
     * list is null and when nothing matches.
     */
    @JsonIgnore
    public SherlockDetail getSherlockDetailFromId(String accountId)
    {
        if (this.sherlockDetails == null)
            return null;
        for (SherlockDetail sherlockDetail : this.sherlockDetails)
        {
            if (sherlockDetail.getAccountId().equalsIgnoreCase(accountId))
                return sherlockDetail;
        }
        return null;
    }
    
    @Override
    public String getPassword()
    {
        return super.getPassword();
    }
    
    public List<SentimentAnalyzerDetail> getSentimentAnalyzerDetails()
    {
        return sentimentAnalyzerDetails;
    }
    
    public void setSentimentAnalyzerDetails(List<SentimentAnalyzerDetail> sentimentAnalyzerDetails)
    {
        this.updatedAt = new Date();
        this.sentimentAnalyzerDetails = sentimentAnalyzerDetails;
    }
    
    /**
     * Duplicate check is keyed on the DOM account id ignoring case, and otherwise follows the same
     * rules as addSherlockDetail.
     */
    public void addSentimentAnalyzerDetail(SentimentAnalyzerDetail sentimentAnalyzerDetail) throws ErrorCodeException
    {
        if (this.sentimentAnalyzerDetails == null)
            this.sentimentAnalyzerDetails = new ArrayList<>();
        if (!this.sentimentAnalyzerDetails.stream().anyMatch(sd -> sd.getDomAccountId().equalsIgnoreCase(sentimentAnalyzerDetail.getDomAccountId())))
        {
            this.updatedAt = new Date();
            this.sentimentAnalyzerDetails.add(sentimentAnalyzerDetail);
        }
        else
            throw new ErrorCodeException("Sentiment Analyzer with given DOM ID is already exist", HttpStatus.CONFLICT);
    }
    
    /**
     * Same collect-then-removeAll steps as removeSherlockDetail, keyed on the DOM account id. It
     * also expects the sentiment list to be non-null.
     */
    public void removeSentimentAnalyzerDetail(String accountId) throws ErrorCodeException
    {
        List<SentimentAnalyzerDetail> sentimentAnalyzerDetails = this.getSentimentAnalyzerDetails().stream().filter(sherlockDetail -> sherlockDetail.getDomAccountId()
                .equalsIgnoreCase(accountId)).collect(Collectors.toList());
        if (!sentimentAnalyzerDetails.isEmpty())
        {
            this.updatedAt = new Date();
            this.getSentimentAnalyzerDetails().removeAll(sentimentAnalyzerDetails);
        }
    }
    
    /**
     * Builds the union of DOM account ids from the sentiment, tokenizer and categorizer entries
     * whose status is "active" ignoring case. Sherlock entries are not consulted. The HashSet
     * merges an id shared by several products but compares exactly, so "d1" and "D1" both appear.
     * For example, active sentiment "d1", active tokenizer "d1" and inactive categorizer "d2" give
     * {"d1"}.
     */
    public Set<String> getAvailableDomAccount()
    {
        Set<String> availableDomAccount = new HashSet<>();
        if (this.sentimentAnalyzerDetails != null && !this.sentimentAnalyzerDetails.isEmpty())
        {
            availableDomAccount.addAll(this.sentimentAnalyzerDetails.stream().filter(sentimentAnalyzerDetail -> sentimentAnalyzerDetail.getStatus().equalsIgnoreCase("active"))
                    .map(sentimentAnalyzerDetail -> sentimentAnalyzerDetail.getDomAccountId()).collect(Collectors.toSet()));
        }
        if (this.tokenizerDetails != null && !this.tokenizerDetails.isEmpty())
        {
            availableDomAccount.addAll(this.tokenizerDetails.stream().filter(tokenizerDetail -> tokenizerDetail.getStatus().equalsIgnoreCase("active"))
                    .map(tokenizerDetail -> tokenizerDetail.getDomAccountId()).collect(Collectors.toSet()));
        }
        if (this.categorizerDetails != null && !this.categorizerDetails.isEmpty())
        {
            availableDomAccount.addAll(this.categorizerDetails.stream().filter(categorizerDetail -> categorizerDetail.getStatus().equalsIgnoreCase("active"))
                    .map(categorizerDetail -> categorizerDetail.getDomAccountId()).collect(Collectors.toSet()));
        }
        return availableDomAccount;
    }
    
    /**
     * Same union as getAvailableDomAccount, except an entry also needs a role that is exactly in
     * domEdiableRole. For example, an active tokenizer "d1" with role "ADMIN" is included, but
     * with role "Admin" it is not.
     */
    public Set<String> getAvailableDomAdminAccount()
    {
        Set<String> availableDomAccount = new HashSet<>();
        if (this.sentimentAnalyzerDetails != null && !this.sentimentAnalyzerDetails.isEmpty())
        {
            availableDomAccount.addAll(this.sentimentAnalyzerDetails.stream().filter(sentimentAnalyzerDetail -> sentimentAnalyzerDetail.getStatus().equalsIgnoreCase("active") &&
                    domEdiableRole.contains(sentimentAnalyzerDetail.getRole()))
                    .map(sentimentAnalyzerDetail -> sentimentAnalyzerDetail.getDomAccountId()).collect(Collectors.toSet()));
        }
        if (this.tokenizerDetails != null && !this.tokenizerDetails.isEmpty())
        {
            availableDomAccount.addAll(this.tokenizerDetails.stream().filter(tokenizerDetail -> tokenizerDetail.getStatus().equalsIgnoreCase("active") && domEdiableRole.contains(tokenizerDetail.getRole()))
                    .map(tokenizerDetail -> tokenizerDetail.getDomAccountId()).collect(Collectors.toSet()));
        }
        if (this.categorizerDetails != null && !this.categorizerDetails.isEmpty())
        {
            availableDomAccount.addAll(this.categorizerDetails.stream().filter(categorizerDetail -> categorizerDetail.getStatus().equalsIgnoreCase("active") && domEdiableRole.contains(categorizerDetail.getRole()))
                    .map(categorizerDetail -> categorizerDetail.getDomAccountId()).collect(Collectors.toSet()));
        }
        return availableDomAccount;
    }
    
    
    /**
     * The TreeMap sorts entries by DOM account id. Each value is a LinkedHashSet, so page names
     * keep the order they were added: tokenizer, sentiment_analyzer, categorizer. Those three
     * pages are added whatever the entry's status; only "setting" depends on status and role.
     */
    public Map<String, LinkedHashSet<String>> getDomAccountAccessiblePage()
    {
        Map<String, LinkedHashSet<String>> dataMap = new TreeMap<>();
        if (this.tokenizerDetails != null)
        {
            for (TokenizerDetail tokenizerDetail : this.tokenizerDetails)
            {
                dataMap.putIfAbsent(tokenizerDetail.getDomAccountId(), new LinkedHashSet<>());
                dataMap.get(tokenizerDetail.getDomAccountId()).add("tokenizer");
            }
        }
        if (this.sentimentAnalyzerDetails != null)
        {
            for (SentimentAnalyzerDetail sentimentAnalyzerDetail : this.sentimentAnalyzerDetails)
            {
                dataMap.putIfAbsent(sentimentAnalyzerDetail.getDomAccountId(), new LinkedHashSet<>());
                dataMap.get(sentimentAnalyzerDetail.getDomAccountId()).add("sentiment_analyzer");
            }
        }
        if (this.categorizerDetails != null)
        {
            for (CategorizerDetail categorizerDetail : this.categorizerDetails)
            {
                dataMap.putIfAbsent(categorizerDetail.getDomAccountId(), new LinkedHashSet<>());
                dataMap.get(categorizerDetail.getDomAccountId()).add("categorizer");
            }
        }
        // Every admin account comes from one of the three lists already walked above, so
        // dataMap.get finds a set here. For example, tokenizer "d1" plus an active ADMIN sentiment
        // "d1" gives {d1=[tokenizer, sentiment_analyzer, setting]}.
        for (String account : this.getAvailableDomAdminAccount())
        {
            dataMap.get(account).add("setting");
        }
        return dataMap;
    }
    
    public List<TokenizerDetail> getTokenizerDetails()
    {
        return tokenizerDetails;
    }
    
    /**
     * Unlike the sherlock and sentiment setters, this one leaves updatedAt unchanged.
     */
    public void setTokenizerDetails(List<TokenizerDetail> tokenizerDetails)
    {
        this.tokenizerDetails = tokenizerDetails;
    }
    
    /**
     * Creates the list when it is null. It then appends only a DOM account id not already present
     * ignoring case; otherwise it throws CONFLICT.
     */
    public void addTokenizerDetail(TokenizerDetail tokenizerDetail) throws ErrorCodeException
    {
        if (this.tokenizerDetails == null)
            this.tokenizerDetails = new ArrayList<>();
        if (!this.tokenizerDetails.stream().anyMatch(t -> t.getDomAccountId().equalsIgnoreCase(tokenizerDetail.getDomAccountId())))
        {
            this.updatedAt = new Date();
            this.tokenizerDetails.add(tokenizerDetail);
        }
        else
            throw new ErrorCodeException("Tokenizer with given DOM ID is already exist", HttpStatus.CONFLICT);
    }
    
    /**
     * A null list returns at once and leaves updatedAt untouched. Otherwise matches are collected
     * first and then removed, and updatedAt changes only when something matched.
     */
    public void removeTokenizerDetail(String accountId) throws ErrorCodeException
    {
        if (this.tokenizerDetails == null)
            return;
        List<TokenizerDetail> tokenizerDetails = this.getTokenizerDetails().stream().filter(tokenizerDetail -> tokenizerDetail.getDomAccountId()
                .equalsIgnoreCase(accountId)).collect(Collectors.toList());
        if (!tokenizerDetails.isEmpty())
        {
            this.updatedAt = new Date();
            this.getTokenizerDetails().removeAll(tokenizerDetails);
        }
    }
    
    public List<CategorizerDetail> getCategorizerDetails()
    {
        return categorizerDetails;
    }
    
    /**
     * Like setTokenizerDetails, this keeps the given reference and does not refresh updatedAt.
     */
    public void setCategorizerDetails(List<CategorizerDetail> categorizerDetails)
    {
        this.categorizerDetails = categorizerDetails;
    }
    
    /**
     * Same null initialisation and case-insensitive DOM id duplicate check as addTokenizerDetail.
     */
    public void addCategorizerDetail(CategorizerDetail categorizerDetail) throws ErrorCodeException
    {
        if (this.categorizerDetails == null)
            this.categorizerDetails = new ArrayList<>();
        if (!this.categorizerDetails.stream().anyMatch(c -> c.getDomAccountId().equalsIgnoreCase(categorizerDetail.getDomAccountId())))
        {
            this.updatedAt = new Date();
            this.categorizerDetails.add(categorizerDetail);
        }
        else
            throw new ErrorCodeException("Categorizer with given DOM ID is already exist", HttpStatus.CONFLICT);
    }
    
    /**
     * Returns early on a null list. Otherwise it follows the collect-then-removeAll steps, keyed
     * on the DOM account id.
     */
    public void removeCategorizerDetail(String accountId) throws ErrorCodeException
    {
        if (this.categorizerDetails == null)
            return;
        List<CategorizerDetail> categorizerDetails = this.getCategorizerDetails().stream().filter(tokenizerDetail -> tokenizerDetail.getDomAccountId()
                .equalsIgnoreCase(accountId)).collect(Collectors.toList());
        if (!categorizerDetails.isEmpty())
        {
            this.updatedAt = new Date();
            this.getCategorizerDetails().removeAll(categorizerDetails);
        }
    }
    
    /**
     * Returns the first sentiment entry whose DOM id matches ignoring case, or null when the list
     * is null or nothing matches. The tokenizer and categorizer lookups below follow the same
     * rule.
     */
    @JsonIgnore
    public SentimentAnalyzerDetail getSentimentAnalyzerDetailByDomID(String domId)
    {
        if (this.getSentimentAnalyzerDetails() != null)
        {
            Optional<SentimentAnalyzerDetail> sentimentAnalyzerDetailOptional = this.getSentimentAnalyzerDetails().stream().filter(s -> s.getDomAccountId().equalsIgnoreCase(domId)).findFirst();
            return sentimentAnalyzerDetailOptional.orElse(null);
        }
        return null;
    }
    
    @JsonIgnore
    public TokenizerDetail getTokenizerDetailByDomID(String domId)
    {
        if (this.getTokenizerDetails() != null)
        {
            Optional<TokenizerDetail> tokenizerDetailOptional = this.getTokenizerDetails().stream().filter(s -> s.getDomAccountId().equalsIgnoreCase(domId)).findFirst();
            return tokenizerDetailOptional.orElse(null);
        }
        return null;
    }
    
    @JsonIgnore
    public CategorizerDetail getCategorizerDetailByDomID(String domId)
    {
        if (this.getCategorizerDetails() != null)
        {
            Optional<CategorizerDetail> categorizerDetailOptional = this.getCategorizerDetails().stream().filter(s -> s.getDomAccountId().equalsIgnoreCase(domId)).findFirst();
            return categorizerDetailOptional.orElse(null);
        }
        return null;
    }
}
